/*
 * Holds one itinerary as four strings: an outbound leg id, an inbound leg id, pricing options and
 * a booking details link. The constructor sets all four, and camelCase accessors read or replace
 * each without checks.
 */
package com.draledor.traveldoor.bean;

public class ItinerariesBean {
    private String outboundleg_id;
    private String inboundleg_id;
    /**
     * Pricing data is kept as one unparsed string.
     */
    private String pricing_options;
    private String booking_details_link;

    /**
     * All four parameters are Strings in a fixed order. Swapping the outbound and inbound ids at a
     * call site still compiles and stores them in the wrong fields.
     */
    public ItinerariesBean(String outboundleg_id, String inboundleg_id, String pricing_options, String booking_details_link) {
        this.outboundleg_id = outboundleg_id;
        this.inboundleg_id = inboundleg_id;
        this.pricing_options = pricing_options;
        this.booking_details_link = booking_details_link;
    }

    public String getOutboundLegId() {
        return outboundleg_id;
    }

    public void setOutboundLegId(String outboundleg_id) {
        this.outboundleg_id = outboundleg_id;
    }

    public String getInboundLegId() {
        return inboundleg_id;
    }

    public void setInboundLegId(String inboundleg_id) {
        this.inboundleg_id = inboundleg_id;
    }

    public String getPricingOptions() {
        return pricing_options;
    }

    public void setPricingOptions(String pricing_options) {
        this.pricing_options = pricing_options;
    }

    public String getBookingDetailsLink() {
        return booking_details_link;
    }

    public void setBookingDetailsLink(String booking_details_link) {
        this.booking_details_link = booking_details_link;
    }

}
