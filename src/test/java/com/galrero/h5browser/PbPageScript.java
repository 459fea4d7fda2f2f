/*
 * Lets a Robolectric test run a bundled page's JavaScript under node, then replay the recorded
 * bridge calls on the real web view. run and text both go through exec, which maps the URL to a
 * file under src/main/assets, starts node with RUNNER and parses the JSON it prints. call takes
 * the array run returns and invokes the matching Java methods it finds through PbTestWait.bridge.
 */
package com.galrero.h5browser;

import android.webkit.WebView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local page's own script run under node (no JS runs under Robolectric): the page's scripts at the
 * address the app loaded (hash and search), with its elements and the bridge objects pbE, pbHQ,
 * pbNavigator and pbWS (each call answers "{}"), then the given statements, such as a button's
 * handler. The calls those statements make on the bridge objects ([object, method, args...]) can
 * then be made on the page's own; the text of the elements it touched can be read.
 */
public final class PbPageScript {
    /**
     * Arguments arrive as file, hash, search and statements. Calls made while the page loads are
     * dropped before the statements run. Each element fetched by id is created on first use and
     * kept, so its textContent can be reported. Only tags written exactly as <script> or <script
     * src="..."> are matched, and a src is read relative to the page's folder.
     */
    private static final String RUNNER = String.join("\n",
            "const fs = require('fs'), path = require('path'), vm = require('vm');",
            "const [file, hash, search, then] = process.argv.slice(1);",
            "const calls = [], els = {};",
            "const bridge = name => new Proxy({}, {get: (o, m) => (...a) => { calls.push([name, m, ...a]); return '{}'; }});",
            "const el = () => ({value: '', textContent: '', innerHTML: '', style: {}, appendChild() {}});",
            "const ctx = vm.createContext({location: {hash, search, href: ''}, JSON,",
            "  document: {getElementById: id => els[id] || (els[id] = el()), createElement: el},",
            "  pbE: bridge('pbE'), pbHQ: bridge('pbHQ'), pbNavigator: bridge('pbNavigator'), pbWS: bridge('pbWS')});",
            "ctx.window = ctx;",
            "for (const m of fs.readFileSync(file, 'utf8').matchAll(/<script(?: src=\"([^\"]+)\")?>([\\s\\S]*?)<\\/script>/g))",
            "  vm.runInContext(m[1] ? fs.readFileSync(path.resolve(path.dirname(file), m[1]), 'utf8') : m[2], ctx);",
            "calls.length = 0;",
            "vm.runInContext(then, ctx);",
            "const texts = Object.fromEntries(Object.entries(els).map(([id, e]) => [id, e.textContent]));",
            "console.log(JSON.stringify({calls, texts}));");

    /** Runs the script of the page loaded at url (file:///android_asset/...), then the statements: their calls. */
    public static JSONArray run(String url, String then) throws Exception {
        return (JSONArray) exec(url, then).get("calls");
    }

    /** Runs the script of the page loaded at url, then the statements: the text the page then shows in the element of that id. */
    public static String text(String url, String then, String id) throws Exception {
        return ((JSONObject) exec(url, then).get("texts")).getAsString(id);
    }

    private static JSONObject exec(String url, String then) throws Exception {
        Matcher m = Pattern.compile("file:///android_asset/([^?#]*)(\\?[^#]*)?(#.*)?").matcher(url);
        if (!m.matches()) {
            throw new IllegalArgumentException("not a local page: " + url);
        }
        // The asset path is relative, so the test must run from the module folder; stderr is
        // merged so node's errors end up in the failure message.
        Process node = new ProcessBuilder("node", "-e", RUNNER, "src/main/assets/" + m.group(1),
                m.group(3) == null ? "" : m.group(3), m.group(2) == null ? "" : m.group(2), then).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to end of stream before waitFor, so node cannot block on a full output pipe.
        node.getInputStream().transferTo(out);
        Object result = JSONValue.parse(out.toString("UTF-8"));
        // A non-zero exit or output that is not a JSON object fails with everything node printed.
        if (node.waitFor() != 0 || !(result instanceof JSONObject)) {
            throw new AssertionError("page script: " + out.toString("UTF-8"));
        }
        return (JSONObject) result;
    }

    /** Makes the calls on the page's own bridge objects, as its web view would. */
    public static void call(WebView page, JSONArray calls) throws Exception {
        for (Object c : calls) {
            JSONArray call = (JSONArray) c;
            Object target = PbTestWait.bridge(page, (String) call.get(0));
            for (Method method : target.getClass().getMethods()) {
                // The first two entries name the object and method, and the rest are the
                // arguments. Every public method with that name and count is invoked, and the JSON
                // values must already fit its parameter types or invoke throws.
                if (method.getName().equals(call.get(1)) && method.getParameterCount() == call.size() - 2) {
                    method.invoke(target, call.subList(2, call.size()).toArray());
                }
            }
        }
    }
}
