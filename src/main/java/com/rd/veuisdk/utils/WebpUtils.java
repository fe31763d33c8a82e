/*
 * Converts a WebP image file into a PNG file on disk with Fresco's native transcoder, opening both
 * as streams and closing them whether or not the conversion succeeds.
 */
package com.rd.veuisdk.utils;

import com.facebook.imagepipeline.nativecode.WebpTranscoderImpl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebpUtils {
    /**
     * Writes the WebP file at webpLocPath out as a PNG at pngLocPath. Errors are printed, never
     * thrown; the result tells whether the PNG was written.
     */
    public static boolean locWebpSaveToLocPng(String webpLocPath,String pngLocPath) {
        WebpTranscoderImpl webpTranscoder = new WebpTranscoderImpl();
        FileInputStream in = null;
        FileOutputStream out = null ;
        try {
            in = new FileInputStream(webpLocPath);
            // Output is opened only after the input opens, so a missing WebP file leaves any
            // existing PNG at pngLocPath untruncated.
            out= new FileOutputStream(pngLocPath);
            webpTranscoder.transcodeWebpToPng(in,out);
            // The finally block still runs after this return, so both streams get closed on
            // success.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Either stream stays null if its constructor failed, such as a missing input leaving
            // both null.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an exception was caught above.
        return false;
    }
}
