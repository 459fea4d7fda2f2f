package cn.priderex.authsdk;

import cn.priderex.authsdk.http.bean.IdCardInfo;

import com.galrero.platform.PbPlatMainController;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Not part of the vendor's API: the settings of the stand-ins for the Priderex SDK's camera, OCR
 * engine and liveness engine (authsdk/standin.properties in the stand-ins' data folder). The camera
 * screen returns the picture set for its request code, recognition returns the card set here (or
 * fails when none is set), and liveness returns the face picture set here.
 */
public final class StandIn {
    /** capture request code -> picture file */
    public static final Map<Integer, String> pictures = new HashMap<>();
    public static String facePicture;
    public static IdCardInfo card;

    static {
        reset();
    }

    private StandIn() {
    }

    /** Back to the settings in the data folder. */
    public static synchronized void reset() {
        Properties p = new Properties();
        File dir = dataDir();
        try (InputStream in = new FileInputStream(new File(dir, "standin.properties"))) {
            p.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            // no settings: nothing is captured or recognised
        }
        pictures.clear();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("picture.")) {
                pictures.put(Integer.valueOf(key.substring("picture.".length())), file(dir, p.getProperty(key)));
            }
        }
        facePicture = p.containsKey("face") ? file(dir, p.getProperty("face")) : null;
        card = null;
        if (p.containsKey("card.name")) {
            card = new IdCardInfo();
            card.setName(p.getProperty("card.name"));
            card.setIdCard(p.getProperty("card.cardId"));
            card.setSex(p.getProperty("card.sex"));
            card.setFolk(p.getProperty("card.folk"));
            card.setBirthday(p.getProperty("card.birthday"));
            card.setAddress(p.getProperty("card.address"));
            card.setAuthority(p.getProperty("card.authority"));
            card.setValidateFrom(p.getProperty("card.validateFrom"));
            card.setValidateTo(p.getProperty("card.validateTo"));
        }
    }

    public static byte[] read(String path) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        try (InputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static File dataDir() {
        return new File(PbPlatMainController.getStubDataDir(), "authsdk");
    }

    private static String file(File dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }
}
