/*
 * Wraps one HttpURLConnection per builder and runs a single synchronous GET, POST, PUT or DELETE
 * over it. A subclass supplies the connection through getHttpConn and the setDoInput answer
 * through isDoInput. The constructor appends a URL-encoded query, opens the connection and sets
 * both 20-second timeouts. Each request method sets the verb, calls setupSecurityMethods only for
 * HTTPS, connects, writes an optional body and reads the whole reply into result. It also stores
 * the status code and message, notifies IOnHttpRespond, and finally hands the streams and
 * connection to PbHttpUtils.closeStream. No method opens a second connection, so headers must be
 * set before the request that uses httpConn.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import android.text.TextUtils;

import com.galrero.uimanager.data.ocrsdk.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import net.minidev.json.JSONObject;

/**
 * 公共Http请求体。
 */
public abstract class BaseHttpBuilder<HTTPCONN extends HttpURLConnection> {

    /**
     * 设置超时时间为20S
     */
    private static final int HTTP_OPERTATION_TIMEOUT = 20000;
    /**
     * Created once in the constructor and used by every request method; it is null when
     * getHttpConn threw.
     */
    protected HTTPCONN httpConn;
    /**
     * responseCode, responseMsg and result hold the outcome of the last request; result stays null
     * until a reply body has been read to the end.
     */
    protected int responseCode;
    protected String responseMsg;
    /**
     * Full request URL including the query from buildQuery; get() returns null without connecting
     * when this is empty.
     */
    protected String url;
    protected String result;
    protected long connectTime;

    /**
     * Same as the two-argument constructor with no parameters, so buildQuery adds nothing to the
     * URL.
     */
    protected BaseHttpBuilder(String url) {
        this(url, null);
    }

    /**
     * Answer passed to setDoInput in the constructor; every request method still calls
     * getInputStream to read the reply.
     */
    protected abstract boolean isDoInput();

    protected BaseHttpBuilder(String url, Map<String, String> paramMap) {
        this.url = url + buildQuery(paramMap);
        try {
            // If opening fails the exception is only printed and httpConn stays null, so the
            // setup below is skipped.
            httpConn = getHttpConn(this.url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (httpConn != null) {
            // The same 20000 ms limit applies to opening the connection and to each read.
            httpConn.setReadTimeout(HTTP_OPERTATION_TIMEOUT);
            httpConn.setConnectTimeout(HTTP_OPERTATION_TIMEOUT);
            httpConn.setDoInput(isDoInput());
        }
    }

    /**
     * 设置请求头。
     *
     * @param property 头参数名
     * @param value    参数值
     * @return 请求体本身。
     */
    public BaseHttpBuilder setRequestProperty(String property, String value) {
        // Headers must be added before any request method runs, because HttpURLConnection rejects
        // new request properties once connected; returning this lets calls be chained.
        httpConn.setRequestProperty(property, value);
        return this;
    }

    /**
     * 获取请求url。
     */
    public String getUrl() {
        // TextUtils.isEmpty is true for null or ""; in that case a fixed message is returned in
        // place of the URL.
        if (TextUtils.isEmpty(url)) {
            return "url is empty";
        } else {
            return url;
        }
    }

    /**
     * Opens the connection for urlStr; the constructor catches anything thrown here and leaves
     * httpConn null.
     */
    protected abstract HTTPCONN getHttpConn(String urlStr) throws Exception;

    /**
     * 同步Post请求，传入json对象或string
     *
     *
     * @param jsonObject json源
     * @param respond    返回回调
     * @param type       为"string"时以字符流写入请求体
     * @return 服务器回复的消息。
     */
    public String post(JSONObject jsonObject, String type, IOnHttpRespond respond) {
        // equalsIgnoreCase is false for null, so any type other than "string" in any letter case,
        // null included, takes the byte-stream path.
        if (!"string".equalsIgnoreCase(type)) {
            return post(jsonObject, respond);
        } else {
            String str = jsonObject.toJSONString();
            return post(str, type, respond);
        }
    }

    /**
     * 同步Post请求，传入string
     *
     * @param str     请求体对象
     * @param respond 返回回调
     * @param type    为"string"时以字符流写入请求体
     * @return 服务器回复的消息。
     */
    public String post(String str, String type, IOnHttpRespond respond) {

        // Non-"string" types delegate to the byte-stream POST, so both variants end with the same
        // bookkeeping.
        if (!"string".equalsIgnoreCase(type)) {
            return post(str, respond);
        }
        String msg = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;

        try {
            HttpURLConnection con = this.httpConn;
            // Output must be enabled before connect() for getOutputStream to be allowed.
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            // Subclass HTTPS setup runs after the verb is set and before connect(), while
            // connection settings can still change.
            if (httpConn instanceof HttpsURLConnection) {
                setupSecurityMethods((HTTPCONN) con);
            }
            con.connect();
            // A null or empty body sends the request with nothing written.
            if (!TextUtils.isEmpty(str)) {
                // Without a charset argument, OutputStreamWriter encodes the text with the
                // platform default charset.
                writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
                writer.write(str);
                writer.flush();
            }
            // The status is stored before getInputStream, which throws for error statuses such as
            // 404. In that case responseCode is set, but result and the return value are not.
            this.responseCode = con.getResponseCode();
            responseMsg = con.getResponseMessage();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so a reply "a\nb" is stored as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // The returned value and getResponse() are the same string, which the callback also
            // receives with the status code.
            msg = result = sb.toString();
            if (respond != null) {
                respond.onMsgReceived(this.result, this.responseCode);
            }
        } catch (Exception e) {
            // Any failure, HTTP error statuses included, ends here: the callback gets onError()
            // and the method returns null.
            e.printStackTrace();
            if (respond != null) {
                respond.onError();
            }
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; writer is still null when no body was written.
            PbHttpUtils.closeStream(reader, writer, httpConn);
        }
        return msg;
    }

    /**
     * 同步put请求，传入string
     *
     * @param str     请求体对象
     * @param respond 返回回调
     * @return 服务器回复的消息。
     */
    public String put(String str, IOnHttpRespond respond) {

        String msg = null;
        BufferedOutputStream writer = null;
        BufferedReader reader = null;

        try {
            HttpURLConnection con = this.httpConn;
            con.setDoOutput(true);
            con.setRequestMethod("PUT");

            if (httpConn instanceof HttpsURLConnection) {
                setupSecurityMethods((HTTPCONN) con);
            }
            con.connect();
            if (!TextUtils.isEmpty(str)) {
                writer = new BufferedOutputStream(con.getOutputStream());
                // getBytes() without a charset uses the platform default charset.
                writer.write(str.getBytes());
                writer.flush();
            }
            this.responseCode = con.getResponseCode();
            responseMsg = con.getResponseMessage();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            msg = result = sb.toString();
            if (respond != null) {
                respond.onMsgReceived(this.result, this.responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (respond != null) {
                respond.onError();
            }
            e.printStackTrace();
        } finally {
            PbHttpUtils.closeStream(reader, writer, httpConn);
        }
        return msg;
    }

    /**
     * 同步delete请求
     *
     * @param str     请求体对象
     * @param respond 返回回调
     * @return 服务器回复的消息。
     */
    public String delete(String str, IOnHttpRespond respond) {
        String msg = null;
        BufferedOutputStream writer = null;
        BufferedReader reader = null;

        try {
            HttpURLConnection con = this.httpConn;
            // Output is enabled for DELETE only when there is a body to send.
            con.setDoOutput(!TextUtils.isEmpty(str));
            con.setRequestMethod("DELETE");

            if (httpConn instanceof HttpsURLConnection) {
                setupSecurityMethods((HTTPCONN) con);
            }
            con.connect();
            if (!TextUtils.isEmpty(str)) {
                writer = new BufferedOutputStream(con.getOutputStream());
                writer.write(str.getBytes());
                writer.flush();
            }
            this.responseCode = con.getResponseCode();
            responseMsg = con.getResponseMessage();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            msg = result = sb.toString();
            if (respond != null) {
                respond.onMsgReceived(this.result, this.responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (respond != null) {
                respond.onError();
            }
            e.printStackTrace();
        } finally {
            PbHttpUtils.closeStream(reader, writer, httpConn);
        }
        return msg;
    }


    /**
     * 同步Post请求，传入json对象
     *
     * @param jsonObject json源
     * @param respond    返回回调
     * @return 服务器回复的消息。
     */
    public String post(JSONObject jsonObject, IOnHttpRespond respond) {
        // The JSON is serialised by toJSONString() and sent on the byte-stream path.
        String param = jsonObject.toJSONString();
        return post(param, respond);
    }

    /**
     * 同步Post请求，传入string
     *
     * @param str     string格式的json源
     * @param respond 返回回调
     * @return 服务器回复的消息。
     */
    public String post(String str, IOnHttpRespond respond) {
        String msg = null;
        BufferedOutputStream writer = null;
        BufferedReader reader = null;

        try {
            // Same flow as the character-stream POST, except the body is written as raw bytes.
            HttpURLConnection con = this.httpConn;
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            if (httpConn instanceof HttpsURLConnection) {
                setupSecurityMethods((HTTPCONN) con);
            }
            con.connect();
            if (!TextUtils.isEmpty(str)) {
                writer = new BufferedOutputStream(con.getOutputStream());
                writer.write(str.getBytes());
                writer.flush();
            }
            this.responseCode = con.getResponseCode();
            responseMsg = con.getResponseMessage();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            msg = result = sb.toString();
            if (respond != null) {
                respond.onMsgReceived(this.result, this.responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (respond != null) {
                respond.onError();
            }
            e.printStackTrace();
        } finally {
            PbHttpUtils.closeStream(reader, writer, httpConn);
        }
        return msg;
    }

    /**
     * 同步Get
     *
     * @param respond 数据回调
     * @return 服务器返回数据
     */
    public String get(IOnHttpRespond respond) throws InterruptedException {
        // An empty url returns null without touching the connection or calling respond; exceptions
        // inside the try are caught below instead of propagating.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String msg = null;
        BufferedReader reader = null;
        try {
            HttpURLConnection con = httpConn;
            con.setRequestMethod("GET");
            if (httpConn instanceof HttpsURLConnection) {
                setupSecurityMethods((HTTPCONN) con);
            }
            // GET carries no body, so output stays disabled.
            httpConn.setDoOutput(false);
            con.connect();
            responseCode = con.getResponseCode();
            responseMsg = con.getResponseMessage();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            msg = result = sb.toString();
            if (respond != null) {
                respond.onMsgReceived(result, responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (respond != null) {
                respond.onError();
            }
        } finally {
            // Only the reader and the connection are closed here, since GET opens no output
            // stream.
            PbHttpUtils.closeStream(httpConn, reader);
        }
        return msg;

    }

    /**
     * Keys and values are URL-encoded as UTF-8; {a=1, b=x y} gives "?a=1&b=x+y". Order follows the
     * map's iteration order.
     */
    private String buildQuery(Map<String, String> paramMap) {
        // An empty map adds nothing, leaving the URL as given.
        if (Utils.isEmpty(paramMap)) {
            return "";
        }

        StringBuilder query = new StringBuilder();
        query.append("?");
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                // A null value becomes the text "null" through String.valueOf before it is
                // encoded.
                query.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                // Fallback appends the key and value unencoded.
                query.append(key).append("=").append(value).append("&");
            }
        }
        // Drops the trailing '&'; the map is non-empty here, so at least one pair comes before it.
        query.deleteCharAt(query.length() - 1);
        return query.toString();
    }

    /**
     * 获取返回的数据
     *
     * @return String格式的服务器返回的json 未处理
     */
    public String getResponse() {
        // Meaningful only after a request method has run; before that, result and responseMsg are
        // null and responseCode is 0.
        return result;
    }

    /**
     * 获取返回码
     *
     * @return 服务器返回码
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * 获取返回结果
     *
     * @return 返回结果
     */
    public String getResponseMsg() {
        return responseMsg;
    }

    /**
     * Hook that every request method calls only for an HttpsURLConnection, after setting the verb
     * and before connect().
     */
    protected void setupSecurityMethods(HTTPCONN httpConn) throws Exception {
        // Do nothing for Base Http client.
    }

}
