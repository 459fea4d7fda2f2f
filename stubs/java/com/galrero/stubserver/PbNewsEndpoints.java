package com.galrero.stubserver;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Stands in for the broker's news (资讯) service on the loopback stand-in server:
 * /news/list?type=1|2[&market=..&code=..] answers {"List":[{"NewsID","Title","PubTime"}]} with the
 * items of stubs/data/stubserver/news.json whose "Type" matches (1 news, 2 research reports) and,
 * when a code is given, whose "Code" is that code or empty; /news/detail?newsid=.. answers that item
 * as an HTML page (title, time, "Content"), which the news detail web view shows.
 */
public class PbNewsEndpoints {

    public static void register(PbStubServer server) {
        server.addHandler("/news/list", (p, body) -> list(p.get("type"), p.get("code")));
        server.addHandler("/news/detail", (p, body) -> detail(p.get("newsid")));
    }

    static String detail(String newsId) throws Exception {
        for (Object o : load()) {
            JSONObject item = (JSONObject) o;
            if (item.getAsString("NewsID").equals(newsId)) {
                String title = html(item.getAsString("Title"));
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                        + title + "</h3><p>" + html(item.getAsString("PubTime")) + "</p><p>" + html(item.getAsString("Content"))
                        + "</p></body></html>";
            }
        }
        throw new IllegalArgumentException("no news " + newsId);
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String list(String type, String code) throws Exception {
        JSONArray out = new JSONArray();
        for (Object o : load()) {
            JSONObject item = (JSONObject) o;
            String itemCode = item.getAsString("Code");
            boolean typeOk = type == null || type.equals(item.getAsString("Type"));
            boolean codeOk = code == null || itemCode == null || itemCode.isEmpty() || itemCode.equals(code);
            if (typeOk && codeOk) {
                JSONObject news = new JSONObject();
                news.put("NewsID", item.getAsString("NewsID"));
                news.put("Title", item.getAsString("Title"));
                news.put("PubTime", item.getAsString("PubTime"));
                out.add(news);
            }
        }
        JSONObject root = new JSONObject();
        root.put("List", out);
        return root.toJSONString();
    }

    private static JSONArray load() throws Exception {
        String dir = System.getProperty("pb.stub.data");
        File file = new File(dir != null ? new File(dir) : new File("stubs/data/stubserver"), "news.json");
        if (!file.isFile()) {
            return new JSONArray();
        }
        try (InputStream in = new FileInputStream(file); Reader reader = new InputStreamReader(in, "UTF-8")) {
            Object parsed = JSONValue.parse(reader);
            return parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray();
        }
    }
}
