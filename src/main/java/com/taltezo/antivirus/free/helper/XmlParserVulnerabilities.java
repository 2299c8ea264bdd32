/*
 * Reads an XML resources document of string-array elements and turns each into a Vulnerability
 * named by the array's name attribute, whose items give minimum API, maximum API and description
 * in that order. parse closes the stream whatever happens; readVulnerabilities walks the root's
 * children, readEntry collects item texts, readString reads one text, and skip passes over any
 * other element with its subtree. Only entries whose API range contains the given level are
 * returned.
 */
package com.taltezo.antivirus.free.helper;

import android.util.Log;
import android.util.Xml;

import com.taltezo.antivirus.free.utils.Vulnerability;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserVulnerabilities {
	/**
	 * A null namespace makes each require call match on tag name alone.
	 */
	private static final String ns = null;
	private static String TAG = "XML_PARSER";

	public List<Vulnerability> parse(InputStream in, int api) throws XmlPullParserException, IOException {
		try {
			final XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Moves to the first start tag, which readVulnerabilities requires to be resources;
			// any other root makes require throw.
			parser.nextTag();
			return readVulnerabilities(parser, api);
			
		} finally {
			in.close();	
		}
		
	}
	
	
	private List<Vulnerability> readVulnerabilities(XmlPullParser parser, int api) throws XmlPullParserException, IOException {
	    List<String> items = new ArrayList<String>();
	    List<Vulnerability> vulnerabilities = new ArrayList<Vulnerability>();
	    
	    String title = null;
		
		parser.require(XmlPullParser.START_TAG, ns, "resources");
	    // Each child is consumed up to its own end tag, so the first END_TAG seen here is the
	    // closing resources tag.
	    while(parser.next() != XmlPullParser.END_TAG) {
	    	if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        
			if(parser.getName().equals("string-array")) {
	        	title = parser.getAttributeValue(null, "name");
	        	Log.d(TAG, "Read string-array: " + title);
	        	items = readEntry(parser);
	        	
	        		
	        } else {
	            skip(parser);	
	            continue;
	        }

			 try {
				 // Bounds are inclusive: with items 16, 19 and a text, api 19 keeps the entry and
				 // api 20 drops it. A non-numeric bound, or an empty item read as null, throws
				 // NumberFormatException and only that entry is dropped.
				 int minApi = Integer.parseInt(items.get(0));
				 int maxApi = Integer.parseInt(items.get(1));
				 String desc = items.get(2);
				 Vulnerability vuln = new Vulnerability(title, desc, minApi, maxApi);
				 if(api >= minApi && api <= maxApi) {
					 vulnerabilities.add(vuln); 
				 }

	        } catch (NumberFormatException nfe) {
	            System.out.println("Could not parse " + nfe);
	        }
	    } 
	    
	    return vulnerabilities;
	}	
	
	private List<String> readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
	    parser.require(XmlPullParser.START_TAG, ns, "string-array");
	    List<String>items = new ArrayList<String>();
	    
	    
	    while(parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        
	        if(parser.getName().equals("item")) {
	        	String item = readString(parser);
	        	items.add(item);
				
	        }  else {
	            skip(parser);	
	        }
	    }  
	    
	    return items;
	}  


	// Processes text of the item.
	private String readString(XmlPullParser parser) throws IOException, XmlPullParserException {
	    parser.require(XmlPullParser.START_TAG, ns, "item");
	    String string = null;
	    
	    // An empty item such as <item/> gives END_TAG here, so null is returned.
	    if(parser.next() == XmlPullParser.TEXT) {
	    	string = parser.getText();
	    	parser.nextTag();
	    }
	    
	    parser.require(XmlPullParser.END_TAG, ns, "item");
	    return string;
	}
	
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    
	    // Depth counting consumes the whole subtree: for <a><b/></a> depth goes 1, 2, 1, 0 and the
	    // parser stops on </a>.
	    int depth = 1;
	    
	    while (depth != 0) {
	        switch (parser.next()) {
		        case XmlPullParser.END_TAG:
		            depth--;
		            break;
		            
		        case XmlPullParser.START_TAG:
		            depth++;
		            break;
	        }
	    }
	}
}
