package cn.obtezo.mediaplayer.util.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLTool {

    private static SAXParser getSAXParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        try {
            // external entities are never needed here
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // parser does not support these features; keep its defaults
        }
        return parserFactory.newSAXParser();
    }

    /**
     * parse the xml with the given handler
     *
     * @param inStream xml input stream, closed after parsing
     * @param handler given handler used to parse the xml
     * @return the handler, or null if the stream is null or parsing failed
     */
    public static DefaultHandler parse(InputStream inStream, DefaultHandler handler) {
        if (inStream !=null) {
            try {
                SAXParser parser = getSAXParser();
                parser.parse(inStream, handler);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed parse returns null rather than the handler, even though the handler may
                // already hold partial results.
                return null;
            } finally {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return null;
        }
        return handler;
    }
}
