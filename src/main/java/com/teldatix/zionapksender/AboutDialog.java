/*
 * Dialog that fills the about layout with two texts, each read whole from a raw resource as UTF-8.
 * onCreate inflates the layout first, then reads each resource and sets it on its TextView.
 */
package com.teldatix.zionapksender;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Shows what the app does and its terms of use, read from the raw resources info and legal.
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        ((TextView) findViewById(R.id.info_text)).setText(readRawTextFile(R.raw.info));
        ((TextView) findViewById(R.id.legal_text)).setText(readRawTextFile(R.raw.legal));
    }

    /**
     * Opens the raw resource by id and reads it whole as UTF-8, and try-with-resources closes the
     * stream. An IOException yields null rather than an exception, so onCreate still finishes.
     */
    private String readRawTextFile(int id) {
        try (InputStream inputStream = getContext().getResources().openRawResource(id)) {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
