/*
 * Part of the stand-in for the school web service (see SchoolServer): the classes' archive of pictures and videos
 * (table galleryItems: titles as plain text; URL the Base64 of a picture's bytes, or a video's file name), and the
 * FTP server the app uploads videos to: Apache FtpServer on 127.0.0.1:21 over explicit TLS (AUTH TLS, the key of
 * stand-in.p12; uploads only on a protected session and data channel), with the user the app logs in as, its root
 * the folder served at /files/video/, a temporary copy of stubs/server/files/video so uploads leave the tree alone.
 */
package com.norsalix.schoolmanager.standin;

import static com.norsalix.schoolmanager.standin.School.obj;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GalleryMethods
{
    static final File SEED_VIDEOS = new File(SchoolServer.FILES, "video");
    static final int PAGE_SIZE = 15;

    /** The folder served at /files/video/ and the FTP root. */
    static File videos;

    /** The school's classes of the year. */
    public String kindergartenClass(Params p)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : School.rows("classes", r -> r.optString("KindergartenID").equals(p.get("KindergartenID"))
                && r.optString("AcademicYearID").equals(p.get("AcademicID"))))
            list.add(obj("ID", c.optString("ID"), "ClassName", c.optString("ClassName")));
        return School.array(list).toString();
    }

    /** One page of a class's archive, newest first; the titles in Base64 of their UTF-8. */
    public String SelectImagePagination(Params p)
    {
        List<JSONObject> items = School.rows("galleryItems", r -> r.optString("ClassID").equals(p.get("ClassID")));
        items.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("ID")).reversed());
        int from = Math.min(items.size(), (p.getInt("PageNum") - 1) * PAGE_SIZE);
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject r : items.subList(from, Math.min(items.size(), from + PAGE_SIZE)))
            page.add(obj("ID", r.optString("ID"), "URL", r.optString("URL"), "IsImage", r.optBoolean("IsImage"),
                    "Title", Base64.getEncoder().encodeToString(r.optString("Title").getBytes(StandardCharsets.UTF_8))));
        return School.array(page).toString();
    }

    /** One archive item per element of URLImage, all with the title; IsImage "1" pictures, "0" videos. */
    public String AddVideoImage(Params p) throws JSONException
    {
        String title = new String(Base64.getMimeDecoder().decode(p.get("Title")), StandardCharsets.UTF_8);
        JSONArray files = new JSONArray(p.get("URLImage"));
        for (int i = 0; i < files.length(); i++)
            School.insert("galleryItems", obj("ClassID", p.get("ClassID"), "Title", title,
                    "IsImage", "1".equals(p.get("IsImage")), "URL", files.getJSONObject(i).getString("Image")));
        return "OK";
    }

    public String DeletImage(Params p)
    {
        return School.remove("galleryItems", r -> r.optString("ID").equals(p.get("ArchiveImagesID"))) ? "OK" : "NotValid";
    }

    /** Starts the FTP server on a fresh copy of the seed's videos (SchoolServer serves the folder at /files/video/). */
    static void startFtp() throws Exception
    {
        videos = Files.createTempDirectory("stand-in-videos").toFile();
        videos.deleteOnExit();
        for (File seed : SEED_VIDEOS.listFiles())
        {
            File copy = new File(videos, seed.getName());
            Files.copy(seed.toPath(), copy.toPath());
            copy.deleteOnExit();
        }

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("YOUR_FTP_USER");
        user.setPassword("YOUR_FTP_PASSWORD");
        user.setHomeDirectory(videos.getPath());
        user.setAuthorities(List.of(new WritePermission()));
        userManager.save(user);

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(SchoolServer.KEYSTORE);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword("standin");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        listener.setImplicitSsl(false);
        FtpServerFactory ftp = new FtpServerFactory();
        ftp.addListener("default", listener.createListener());
        ftp.setUserManager(userManager);
        ftp.setFtplets(Map.of("cleanup", new DefaultFtplet()
        {
            @Override
            public FtpletResult onUploadStart(FtpSession session, FtpRequest request) throws FtpException
            {
                if (session.isSecure() && session.getDataConnection().isSecure())
                    return FtpletResult.DEFAULT;
                session.write(new DefaultFtpReply(534, "TLS on the session and its data channel first"));
                return FtpletResult.SKIP;
            }

            @Override
            public FtpletResult onUploadEnd(FtpSession session, FtpRequest request)
            {
                new File(videos, request.getArgument()).deleteOnExit();
                return FtpletResult.DEFAULT;
            }
        }));
        ftp.createServer().start();
    }
}
