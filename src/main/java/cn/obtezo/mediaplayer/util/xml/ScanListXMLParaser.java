/*
 * SAX handler that collects the text of every item element into mDisableList, which getDisableList
 * returns after parsing. startElement opens a fresh text buffer for each item, characters appends
 * to it while the current element is item, and endElement stores the text only if it is non-empty,
 * then drops the buffer. Text in all other elements is ignored.
 */
package cn.obtezo.mediaplayer.util.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScanListXMLParaser extends DefaultHandler {
    public static final String TAG = "ScanListXMLParaser";
    String currentTag = null;
    StringBuilder mItemText = null;
    List<String> mDisableList = new ArrayList<String>();

    public List<String> getDisableList() {
        return mDisableList;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        currentTag = qName;
        if ("item".equals(qName)) {
            mItemText = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("item".equals(qName) && mItemText != null) {
            if (mItemText.length() > 0) {
                mDisableList.add(mItemText.toString());
            }
            mItemText = null;
        }
        // Any end tag clears currentTag, so item text that follows a nested child element's end
        // tag is not collected.
        currentTag = null;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        if (currentTag != null) {
            if ("item".equals(currentTag) && mItemText != null) {
                // SAX may split one element's text across several calls, so the pieces are joined
                // and stored as one entry when the item ends.
                mItemText.append(ch, start, length);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
    }
}
