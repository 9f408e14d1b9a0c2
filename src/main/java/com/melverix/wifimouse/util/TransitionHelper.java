/*
 * Builds the view/name pairs for an activity's shared-element transition. The status bar and
 * navigation bar backgrounds are added first, only when they exist and the device runs API 21 or
 * later. Any caller-supplied pairs come after them.
 */
package com.melverix.wifimouse.util;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * 过渡动画的帮助类
 *
 */

public class TransitionHelper {

    /**
     * 状态栏/导航栏可能不存在，只有元素非空且系统版本支持时才将其加入过渡动画的关联元素
     */
    private static void addNonNullViewToTransitionParticipants(View view, List<Pair> participants) {
        // getTransitionName exists only from API 21, so on older devices the bars are left out.
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        participants.add(new Pair<>(view, view.getTransitionName()));
    }

    /**
     * The status bar is looked up only when includeStatusBar is set, but the navigation bar is
     * always looked up. The result order is status bar, navigation bar, then otherParticipants.
     */
    public static Pair<View, String>[] createSafeTransitionParticipants(@NonNull Activity activity,
                                                                        boolean includeStatusBar, @Nullable Pair... otherParticipants) {
        View decor = activity.getWindow().getDecorView();
        View statusBar = null;
        if (includeStatusBar) {
            statusBar = decor.findViewById(android.R.id.statusBarBackground);
        }
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        // Create pair of transition participants.
        List<Pair> participants = new ArrayList<>(3);
        addNonNullViewToTransitionParticipants(statusBar, participants);
        addNonNullViewToTransitionParticipants(navBar, participants);
        // skip the other participants when they are missing or a single null element
        if (otherParticipants != null && !(otherParticipants.length == 1 && otherParticipants[0] == null)) {
            participants.addAll(Arrays.asList(otherParticipants));
        }
        // The list is copied into a Pair array of exactly its size and cast to the generic array
        // type.
        return (Pair<View, String>[]) participants.toArray(new Pair[participants.size()]);
    }
}
