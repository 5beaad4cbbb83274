/*
 * Parses the page JSON, then builds a Host whose listener prints every event and copies any file
 * named by the event's "path" into the output folder. Each entry of "steps" runs in order through
 * Host.step. The screen is captured once, either just before the first destroy step or after the
 * last step.
 */
package io.dcloud.uniplugin.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import standin.DeviceCamera;

/**
 * Runs a page file (-Dpage, default example/page.json) in the host on a phone-sized screen: prints
 * each event the component fires, copies each saved photo and video into -Dout (default
 * target/page-out) and saves screen.png of the Activity's view there at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DeviceCamera.class)
public class PageHost {

    @Test
    public void runPage() throws Exception {
        // The page must hold a "steps" array, because the loop below iterates it directly.
        JSONObject page = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("page", "example/page.json"))), "UTF-8"));
        File out = new File(System.getProperty("out", "target/page-out"));
        out.mkdirs();
        Host host = new Host(page, (type, detail) -> {
            System.out.println("event " + type + " " + JSON.toJSONString(detail));
            Object path = detail.get("path");
            // Only events whose path names an existing regular file are copied, such as a photo or
            // video success. The copy keeps the file's own name and replaces an earlier copy of
            // that name.
            if (path != null && new File(path.toString()).isFile()) {
                try {
                    File copy = new File(out, new File(path.toString()).getName());
                    Files.copy(Paths.get(path.toString()), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("  saved " + copy.getPath());
                } catch (Exception e) {
                    // The listener lambda cannot throw checked exceptions, so a failed copy is
                    // wrapped and surfaces as an unchecked failure.
                    throw new RuntimeException(e);
                }
            }
        });
        File screen = new File(out, "screen.png");
        boolean shot = false;
        for (Object step : page.getJSONArray("steps")) {
            JSONObject s = (JSONObject) step;
            System.out.println("step " + s.toJSONString());
            // The capture comes before the destroy step runs, while the Activity still draws its
            // view. The flag keeps any later destroy step from overwriting it.
            if ("destroy".equals(s.getString("lifecycle")) && !shot) {
                host.screenshot(screen);
                shot = true;
            }
            host.step(s);
        }
        // A page with no destroy step is captured after all its steps.
        if (!shot) host.screenshot(screen);
        System.out.println("screen " + screen.getPath());
    }
}
