/*
 * Host stand-in (not the report platform's code): texts in the default language, which is the
 * text given.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String id, String project, Object... args) {
        return text;
    }
}
