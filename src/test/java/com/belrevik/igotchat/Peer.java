/*
 * Acts as another user of the chat server through its HTTP API. The constructor registers the
 * account with User2/Create and keeps the numeric id from the reply, which send and download then
 * pass as the sender or user. post sends URL-encoded forms, upload sends a multipart image with
 * plain fields, and download reads raw bytes. post and upload both report a server error header as
 * "error:<code>" instead of the body.
 */
package com.belrevik.igotchat;

import com.belrevik.igotchat.hosts.ChatServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Another user of the chat server, played over its HTTP API with the app's parameters. */
final class Peer {
    final String name;
    final String id;
    /**
     * Loopback address and server port with the API prefix; every path is appended to it.
     */
    private final String base;

    Peer(ChatServer server, String name) {
        this.base = "http://127.0.0.1:" + server.port() + "/webapi-a10/";
        this.name = name;
        // find extracts the digits after "UserID": in the reply. An "error:" reply has none, so
        // the constructor throws AssertionError.
        this.id = find(post("User2/Create", "userName", name, "email", name + "@mail.example", "phone", "",
                "privateMode", "false", "apnsPrivacyMode", "2", "deviceID", "peer"), "\"UserID\":(\\d+)");
    }

    /** The reply body, or "error:<code>" for an error reply. */
    String post(String path, String... pairs) {
        try {
            StringBuilder form = new StringBuilder();
            // pairs alternate name and value, each URL-encoded: ("u", "5", "cfg", "x") gives
            // "u=5&cfg=x". An odd count throws ArrayIndexOutOfBoundsException when pairs[i + 1] is
            // read.
            for (int i = 0; i < pairs.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            // setDoOutput with a body makes HttpURLConnection send a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Reading the header sends the request. For an HTTP error status, getInputStream
            // throws IOException, which becomes a RuntimeException, so "error:" is returned only
            // when the status is a success.
            String error = c.getHeaderField("Belrevik.error.ErrorEnum");
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            in.close();
            return error != null ? "error:" + error : body.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends a text message to one user, as the app does, and returns its UUID. */
    String send(String to, String text) {
        String uuid = java.util.UUID.randomUUID().toString();
        String reply = post("Message/Send", "msg.UUID", uuid, "msg.fromUserID", id, "msg.Text", text,
                "msg.Recipients[0]", to, "msg.AttachmentType", "0");
        // A successful reply is expected to echo the UUID; anything else fails with the reply as
        // the message.
        if (!reply.contains(uuid)) {
            throw new AssertionError(reply);
        }
        return uuid;
    }

    /** Message/Send as a multipart upload of an image, as the app sends pictures. */
    String upload(byte[] image, String... pairs) {
        try {
            String boundary = "peer-boundary";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The image goes first as the "file" part, then each pair as a plain field part, and
            // the final boundary ends with "--".
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(image);
            for (int i = 0; i < pairs.length; i += 2) {
                // Field names and values are written unencoded.
                body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pairs[i] + "\"\r\n\r\n"
                        + pairs[i + 1]).getBytes(StandardCharsets.UTF_8));
            }
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(base + "Message/Send").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.getOutputStream().write(body.toByteArray());
            c.getOutputStream().close();
            String error = c.getHeaderField("Belrevik.error.ErrorEnum");
            return error != null ? "error:" + error : new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The bytes Message/Download returns. */
    byte[] download(String uuid) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "Message/Download").openConnection();
            c.setDoOutput(true);
            // The form is written unencoded, and no error header is checked, so whatever body the
            // server returns comes back as bytes.
            c.getOutputStream().write(("userID=" + id + "&messageUUID=" + uuid).getBytes(StandardCharsets.UTF_8));
            c.getOutputStream().close();
            return c.getInputStream().readAllBytes();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns capture group 1 of the first match, so the regex must contain a group; no match
     * throws AssertionError showing the text.
     */
    static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) {
            throw new AssertionError(regex + " not in " + text);
        }
        return m.group(1);
    }
}
