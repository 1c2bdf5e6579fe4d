/*
 * Stand-in for the Cocos2d-x JavaScript bridge (org.cocos2dx.lib). The JS engine is not rebuilt:
 * evalString records and prints each JS string it is given, so a host or a test can read what the
 * game's scripts would have run.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String js) {
        synchronized (evaluated) {
            evaluated.add(js);
        }
        System.out.println("evalString: " + js);
        return 1;
    }

    /** Every JS string evaluated so far, oldest first. */
    public static List<String> getEvaluated() {
        synchronized (evaluated) {
            return new ArrayList<>(evaluated);
        }
    }

    public static void clearEvaluated() {
        synchronized (evaluated) {
            evaluated.clear();
        }
    }
}
