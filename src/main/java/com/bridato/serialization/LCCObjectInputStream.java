/*
 * Serializes one LCCObject tree to UTF-8 XML bytes up front and then serves those bytes as an
 * InputStream. The constructor writes the whole document through DataModelSerializer into memory,
 * so serialization errors surface there. Later read, skip and available calls delegate to a
 * ByteArrayInputStream over the finished bytes.
 */
package com.bridato.serialization;

import com.bridato.lcc.LCCObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class LCCObjectInputStream extends InputStream {
    private XmlPullParserFactory factory;
    private DataModelSerializer serializer;
    private String namespace;
    private LCCObject root;
    private int length;
    private byte[] data;
    private ByteArrayInputStream stream;

    public LCCObjectInputStream(XmlPullParserFactory factory, DataModelSerializer serializer, String namespace, LCCObject root) throws IOException {
        super();
        this.factory = factory;
        this.serializer = serializer;
        this.namespace = namespace;
        this.root = root;

        ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
        XmlSerializer xmlSer;
        try {
            xmlSer = factory.newSerializer();
        } catch (XmlPullParserException e) {
            // A failure to create the serializer is rethrown as IOException carrying only its
            // message.
            throw new IOException( e.getMessage());
        }   
        xmlSer.setOutput(tempStream, "UTF-8");
        xmlSer.startDocument("UTF-8", null);
        // The namespace is bound as the default prefix before writeObject starts the root tag, so
        // elements in that namespace are written without a prefix.
        xmlSer.setPrefix("", namespace);
        serializer.writeObject(xmlSer, root, null);
        xmlSer.endDocument();
        xmlSer.flush();
        byte[] buf = tempStream.toByteArray();

        length = buf.length;
        data = buf;
        stream = new ByteArrayInputStream(data);        
    }

    /**
     * Returns the buffer the stream reads from, not a copy, so changes to it show up in bytes not
     * yet read.
     */
    public final byte[] getData() {
        return data;
    }

    public int read() throws IOException {
        return stream.read();
    }

    public int read(byte[] b) throws IOException {
        return stream.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    public long skip(long n) throws IOException {    
        return stream.skip(n);
    }
    
    public int available() throws IOException {
        return stream.available();
    }
    
    public void close() throws IOException{
        if(stream != null) {
            stream.close();
        }        
    }
    
    /**
     * Marking is not supported: mark and reset do nothing, so a caller cannot rewind the stream.
     */
    public synchronized void mark(int arg0)  {
        
    }
    public boolean markSupported() {
        return false;
    }
    public synchronized void reset() throws IOException {
    }

}
