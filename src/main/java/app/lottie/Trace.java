/*
 * Times named sections that can nest, through static state, only while enabled. beginSection
 * records a name and start time up to MAX_DEPTH deep and counts deeper calls in sectionDepth
 * instead. endSection first undoes those counted levels, then checks that the name matches the
 * innermost open section and returns its elapsed milliseconds.
 */
package app.lottie;

import java.util.HashSet;
import java.util.Set;

public class Trace {

    // 跟踪部分的名称集，以确保它们是唯一的。
    public static final Set<String> sections = new HashSet<>();
    public static boolean enabled = false;
    public static int depth = 0;
    public static int sectionDepth = 0;

    /** 最大跟踪深度 */
    private static final int MAX_DEPTH = 20;
    /** the open sections and when each began */
    private static final String[] openSections = new String[MAX_DEPTH];
    private static final long[] startTimesNs = new long[MAX_DEPTH];

    /** 记录部分名称 */
    public static void addSection(String section) {
        if (!sections.contains(section)) {
            sections.add(section);
        }
    }

    public static void beginSection(String section) {
        if (!enabled) { return; }
        // At the cap the call is only counted, so the matching endSection returns 0 without
        // touching the stack.
        if (depth == MAX_DEPTH) { sectionDepth++; return; }
        openSections[depth] = section;
        startTimesNs[depth] = System.nanoTime();
        depth++;
    }

    public static float endSection(String section) {
        if (sectionDepth > 0) {
            sectionDepth--;
            return 0;
        }
        if (!enabled) { return 0; }
        depth--;
        if (depth == -1) { throw new IllegalStateException("Can't end trace section. There are none."); }
        if (!section.equals(openSections[depth])) {
            throw new IllegalStateException("Unbalanced trace call " + section + ". Expected " + openSections[depth] + ".");
        }
        // the section's time in ms
        return (System.nanoTime() - startTimesNs[depth]) / 1000000f;
    }
}
