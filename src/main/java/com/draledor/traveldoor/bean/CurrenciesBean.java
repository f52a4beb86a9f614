/*
 * Holds the display settings of one currency: code, symbol, separators, symbol side, spacing,
 * rounding value and decimal digits. The constructor sets them once and setters can change them.
 * No formatting happens here; the class only stores these values.
 */
package com.draledor.traveldoor.bean;

public class CurrenciesBean {
    private int decimal_digits;
    /**
     * symbol_on_left is a boxed Boolean, so it can be null as well as true or false. Unboxing it
     * in an if or into a boolean throws NullPointerException when it is null.
     */
    private Boolean symbol_on_left;
    /**
     * space_between_amount_and_symbol and rounding_coefficient are text, not a boolean and a
     * number. Nothing here parses them, so a malformed value is stored as is.
     */
    private String code, symbol, thousands_separator, decimal_separator, space_between_amount_and_symbol, rounding_coefficient;

    /**
     * There is no id argument, so code is the only identifying value. decimal_digits, the sole
     * int, comes last in the signature.
     */
    public CurrenciesBean(String code, String symbol, String thousands_separator, String decimal_separator, Boolean symbol_on_left,
                          String space_between_amount_and_symbol, String rounding_coefficient, int decimal_digits) {
        this.code = code;
        this.symbol = symbol;
        this.thousands_separator = thousands_separator;
        this.decimal_separator = decimal_separator;
        this.symbol_on_left = symbol_on_left;
        this.space_between_amount_and_symbol = space_between_amount_and_symbol;
        this.rounding_coefficient = rounding_coefficient;
        this.decimal_digits = decimal_digits;
    }

    public String getCode() {
        return code;
    }

    public int getDecimalDigits() {
        return decimal_digits;
    }

    public String getDecimalSeparator() {
        return decimal_separator;
    }

    public String getRoundingCoefficient() {
        return rounding_coefficient;
    }

    public String getSpaceBetweenAmountAndSymbol() {
        return space_between_amount_and_symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public Boolean getSymbolOnLeft() {
        return symbol_on_left;
    }

    public String getThousandsSeparator() {
        return thousands_separator;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDecimalDigits(int decimal_digits) {
        this.decimal_digits = decimal_digits;
    }

    public void setDecimalSeparator(String decimal_separator) {
        this.decimal_separator = decimal_separator;
    }

    public void setRoundingCoefficient(String rounding_coefficient) {
        this.rounding_coefficient = rounding_coefficient;
    }

    public void setSpaceBetweenAmountAndSymbol(String space_between_amount_and_symbol) {
        this.space_between_amount_and_symbol = space_between_amount_and_symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setSymbolOnLeft(Boolean symbol_on_left) {
        this.symbol_on_left = symbol_on_left;
    }

    public void setThousandsSeparator(String thousands_separator) {
        this.thousands_separator = thousands_separator;
    }
}
