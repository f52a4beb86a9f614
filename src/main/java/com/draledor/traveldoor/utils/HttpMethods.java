/*
 * Performs HTTP GET requests with the Apache HttpClient and hands back the raw response, the body
 * as a string, the Location header, or the header and body joined together. httpGetResponse makes
 * the request, and the other three methods call it and read from the response it returns.
 * httpGetResponse and httpGetContent log failures through android.util.Log and return null or an
 * empty string instead of throwing.
 */
package com.draledor.traveldoor.utils;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class HttpMethods {
    /**
     * Prefix for log tags; each catch block appends "HttpGet " to it.
     */
    public String TAG = "HttpMethod ";

    public HttpResponse httpGetResponse(String url){
        Log.i("HTTPGET","URL: "+url);
        HttpResponse response = null;
        try {
            // Each call builds a fresh client with HTTP/1.1 set as the protocol version, so no
            // client is reused between requests.
            HttpParams httpParams = new BasicHttpParams();
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpGet get = new HttpGet(url);
            get.setHeader("Content-Type", "application/json");

            response = httpClient.execute(get);

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG + "HttpGet ",
                    "UnsupportedEncodingException: " + e.toString());
        } catch (ClientProtocolException e) {
            Log.e(TAG + "HttpGet ",
                    "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG + "HttpGet ", "IOException: " + e.toString());
        } catch (Exception e) {
            Log.e(TAG + "HttpGet ", "Unknown Exception: " + e.toString());
        }

        // Null whenever any exception was caught above, and callers receive exactly that.
        return response;
    }

    public String httpGetContent(String url){
        HttpResponse response = null;
        String httpResult = ""; // Default value
        try{
            response = httpGetResponse(url);
            // A null response from httpGetResponse makes getEntity throw here. The generic catch
            // logs it, so the result stays the empty default.
            httpResult = TravelDoorUtils.convertStreamToString(response.getEntity().getContent());
            Log.i("HTTPGET details","HTTPGET Result: "+httpResult);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG + "HttpGet ",
                    "UnsupportedEncodingException: " + e.toString());
        } catch (ClientProtocolException e) {
            Log.e(TAG + "HttpGet ",
                    "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG + "HttpGet ", "IOException: " + e.toString());
        } catch (Exception e) {
            Log.e(TAG + "HttpGet ", "Unknown Exception: " + e.toString());
        }
        return httpResult;
    }

    public String httpGetHeaderLocation(String url){
        HttpResponse response = null;
        String value = "";
        response = httpGetResponse(url);
        // If several Location headers are present, the last one wins, because the loop keeps
        // overwriting value.
        for(Header header : response.getAllHeaders()){
            if(header.getName().equals("Location")){
                value = header.getValue();
            }
        }
        if(response.getEntity() != null){
            try{
                // Only the headers are needed, so the body is consumed and discarded to finish the
                // response.
                response.getEntity().consumeContent();
            } catch (IOException e) {
                Log.e(TAG + "HttpGet ", "IOException: " + e.toString());
            }
        }
        Log.i("HTTPMethod","httpGetHeaderLocation: "+value);
        return value;
    }

    public String httpGetHeaderLocationAndContent(String url){
        HttpResponse response = null;
        String headerLocation = "";
        String httpResult = "";
        response = httpGetResponse(url);
        try{
            // Wrapped in its own try so that a failure here still lets the body read below run.
            for(Header header : response.getAllHeaders()){
                if(header.getName().equals("Location")){
                    headerLocation = header.getValue();
                }
            }
            Log.i("HTTPMethod","httpGetHeaderLocation: "+headerLocation);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        try{
            httpResult = TravelDoorUtils.convertStreamToString(response.getEntity().getContent());
            Log.i("HTTPMethod","httpGet Content: "+httpResult);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Joins the Location value and the body with the literal "******": Location "a" and body
        // "b" give "a******b". A failed part stays empty, so callers must split on that marker to
        // separate the two.
        return headerLocation+"******"+httpResult;
    }

}
