/*
 * Records every push callback the SDK delivers. Each override formats its callback name and
 * arguments into one line, and print both keeps that line in the shared CALLBACKS list and writes
 * it to standard output.
 */
package com.valnetec.example;

import android.content.Context;

import com.valnetec.CCPushRecevier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example app's push results: each callback is printed with its arguments and kept in order.
 */
public class ExamplePushReceiver extends CCPushRecevier {
    /**
     * Copy-on-write, so ExampleRun can stream over the list while callbacks add lines, without a
     * ConcurrentModificationException. Each line begins with the callback name and a space, which
     * is what awaitCallbacks matches.
     */
    public static final List<String> CALLBACKS = new CopyOnWriteArrayList<String>();

    private static void print(String line) {
        CALLBACKS.add(line);
        System.out.println("callback " + line);
    }

    @Override
    public void onStartPush(Context context, int retCode) {
        print("onStartPush " + retCode);
    }

    @Override
    public void onStopPush(Context context, int retCode) {
        print("onStopPush " + retCode);
    }

    @Override
    public void onSetTags(Context context, int retCode, List<String> successTags, List<String> failTags) {
        // The lists print through their toString, for example [a, b].
        print("onSetTags " + retCode + " " + successTags + " " + failTags);
    }

    @Override
    public void onDelTags(Context context, int retCode, List<String> successTags, List<String> failTags) {
        print("onDelTags " + retCode + " " + successTags + " " + failTags);
    }

    @Override
    public void onSetAlias(Context context, int retCode, String alias) {
        print("onSetAlias " + retCode + " " + alias);
    }

    @Override
    public void onDelAlias(Context context, int retCode) {
        print("onDelAlias " + retCode);
    }
}
