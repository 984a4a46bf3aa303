package com.privolio.android.velocity.models;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags that Html leaves to a TagHandler: each li starts a new line with a bullet,
 * or with its number inside an ol.
 */
public class MyTagHandler implements Html.TagHandler {

    private boolean mOrdered;
    private int mIndex;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            mOrdered = false;
        } else if (tag.equalsIgnoreCase("ol")) {
            mOrdered = true;
            mIndex = 0;
        } else if (tag.equalsIgnoreCase("li")) {
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append("\n");
            }
            if (opening) {
                output.append(mOrdered ? (++mIndex) + ". " : "\u2022 ");
            }
        }
    }

}
