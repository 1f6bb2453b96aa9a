/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the SOAP 1.1 request for the out object and reads the
 * first element of the reply's method response back (text as a SoapPrimitive, an empty element as a SoapObject,
 * as ksoap2 does).
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class SoapSerializationEnvelope extends SoapEnvelope
{
    public boolean dotNet;

    private SoapObject out;
    private Object response;

    public SoapSerializationEnvelope(int version)
    {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject)
    {
        out = (SoapObject) soapObject;
    }

    public Object getResponse() throws IOException
    {
        return response;
    }

    /** The request body as XML text. */
    public String write() throws IOException
    {
        StringWriter writer = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(writer);
        xml.startDocument("UTF-8", null);
        xml.setPrefix("i", XSI);
        xml.setPrefix("d", XSD);
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Header").endTag(ENV, "Header");
        xml.startTag(ENV, "Body");
        String ns = dotNet ? out.namespace : "";
        xml.setPrefix("", out.namespace);
        xml.startTag(out.namespace, out.name);
        for (PropertyInfo p : out.properties)
        {
            xml.startTag(ns, p.name);
            if (p.value == null)
                xml.attribute(XSI, "null", "true");
            else
            {
                xml.attribute(XSI, "type", p.value instanceof Integer ? "d:int" : "d:string");
                xml.text(p.value.toString());
            }
            xml.endTag(ns, p.name);
        }
        xml.endTag(out.namespace, out.name);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
        return writer.toString();
    }

    /** Reads a reply: the first child of the method response, or a fault. */
    public void parse(InputStream in) throws IOException, XmlPullParserException
    {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, "UTF-8");
        int depth = -1;
        for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next())
        {
            if (e != XmlPullParser.START_TAG)
                continue;
            // A Fault throws a plain IOException here, without its code or text, where ksoap2
            // makes getResponse throw a SoapFault holding them.
            if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Body"))
                depth = parser.getDepth();
            else if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault"))
                throw new IOException("SOAP fault");
            else if (depth > 0 && parser.getDepth() == depth + 2)
            {
                // Only the first child is read, and one with child elements makes nextText throw;
                // ksoap2 builds nested SoapObjects and answers a Vector for several children.
                String text = parser.nextText();
                response = text.isEmpty() ? new SoapObject(parser.getNamespace(), parser.getName()) : new SoapPrimitive(text);
                return;
            }
        }
        response = null;
    }
}
