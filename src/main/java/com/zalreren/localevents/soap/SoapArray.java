package com.zalreren.localevents.soap;

import java.util.Vector;

/**
 * A list of strings that a SOAP call sends as an array parameter (one child element per string).
 */
public class SoapArray extends Vector<String> {
}
