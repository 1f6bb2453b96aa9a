/*
 * Stand-in for the school's web service, which can't be had here (PROJECT.md, Stand-ins). It answers every SOAP
 * method the app calls, ASMX style, from the in-memory school of School, on 127.0.0.1:80 (http) and 127.0.0.1:443
 * (https, keystore stand-in.p12); stubs/hosts maps every *.example name the app uses to this machine. It dispatches on
 * the SOAP body's method element, whatever the host, path or Security, and reads the parameters by name. Plain GETs
 * are served from stubs/server/files (videos from GalleryMethods' folder), or by a page registered in PAGES. Started
 * in-process by the tests.
 */
package com.norsalix.schoolmanager.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public final class SchoolServer
{
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final File FILES = new File("stubs/server/files");
    static final File KEYSTORE = new File("stubs/server/stand-in.p12");

    /** The method sets, one for each part of the app; a call runs the public method of that name. */
    static final Object[] METHODS = {
            new StartMethods(),
            new StudentMethods(),
            new MessageMethods(),
            new InfoMethods(),
            new FinanceMethods(),
            new CreditMethods(),
            new WeekMethods(),
            new ClerkMethods(),
            new NoticeMethods(),
            new TeacherMethods(),
            new GalleryMethods(),
    };

    /** Pages other than files, by path. */
    static final Map<String, HttpHandler> PAGES = new LinkedHashMap<>();

    static
    {
        PaymentGateway.register(PAGES);
    }

    private static boolean started;

    /** While set, every call fails as a broken connection does (503, no SOAP reply); tests set it. */
    public static volatile boolean failing;

    private SchoolServer()
    {
    }

    /** Starts the servers once for this JVM, and brings the seed data back. */
    public static synchronized void start() throws Exception
    {
        School.reset();
        failing = false;
        if (started)
            return;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[]{http, https})
        {
            server.createContext("/", SchoolServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "school-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        GalleryMethods.startFtp();
        started = true;
    }

    static SSLContext tls() throws Exception
    {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE))
        {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath();
            if (failing)
                send(exchange, 503, "text/plain", "Service unavailable".getBytes(StandardCharsets.UTF_8));
            else if (exchange.getRequestMethod().equals("POST") && path.endsWith(".asmx"))
                soap(exchange);
            else if (PAGES.containsKey(path))
                PAGES.get(path).handle(exchange);
            else if (path.startsWith("/files/video/"))
                file(exchange, GalleryMethods.videos, path.substring("/files/video/".length()), "video/mp4");
            else
                file(exchange, FILES, path, "application/octet-stream");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A method's exception, or a method name that no set has, reaches the app as HTTP 500
            // with the exception's text as plain text, whereas an ASMX service answers an
            // unhandled exception with a 500 whose body is a SOAP envelope holding a soap:Fault
            // element.
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            exchange.close();
        }
    }

    static void file(HttpExchange exchange, File root, String path, String type) throws IOException
    {
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile())
        {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    static void soap(HttpExchange exchange) throws Exception
    {
        byte[] body = exchange.getRequestBody().readAllBytes();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element envelopeBody = firstChild(document.getDocumentElement(), "Body");
        Element call = firstChild(envelopeBody, null);
        String method = call.getLocalName();
        Params params = new Params();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                Element e = (Element) n;
                boolean nil = "true".equals(e.getAttributeNS(XSI, "nil")) || "true".equals(e.getAttributeNS(XSI, "null"));
                params.values.put(e.getLocalName(), nil ? null : e.getTextContent());
            }
        }
        String result = call(method, params);
        String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + escape(ns) + "\"><" + method + "Result>" + escape(result)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs one SOAP method on the school's data. */
    static String call(String method, Params params) throws Exception
    {
        for (Object set : METHODS)
        {
            Method m;
            try
            {
                m = set.getClass().getMethod(method, Params.class);
            }
            catch (NoSuchMethodException e)
            {
                continue;
            }
            synchronized (School.class)
            {
                try
                {
                    return (String) m.invoke(set, params);
                }
                catch (InvocationTargetException e)
                {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new IllegalArgumentException("no such method: " + method);
    }

    static Element firstChild(Element parent, String localName)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        throw new IllegalArgumentException("no element " + localName + " in " + parent.getLocalName());
    }

    static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
