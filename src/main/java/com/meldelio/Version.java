package com.meldelio;

/**
 * The library's version label, sent with every tag-service request and in the context params.
 */
public class Version {
    /**
     * This text is sent unchanged wherever the library version is reported.
     */
    private static final String LABEL = "2.1.0";

    public static String getLabel() {
        return LABEL;
    }
}
