/*
 * Checks that ChartChromeSafeClient turns a page prompt's JSON of object, method and args into a
 * call on the ChartJsMethodInterface set on ChartSafeJsInterceptor. A dynamic proxy stands in for
 * that interface and records each call as the method name followed by Arrays.toString of its
 * arguments. Prompts with two arguments, one argument and none must reach the method of that name
 * and argument count, in that order.
 */
package com.bratelin.dashboard.widgets.chartview;

import static org.junit.Assert.assertEquals;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartChromeSafeClientTest {

    @Test
    public void aPromptFromThePageCallsTheMethodOfThatNameAndArgumentCount() {
        final List<String> calls = new ArrayList<>();
        // The handler returns null for every method, which the void callbacks accept.
        ChartSafeJsInterceptor.setChartJsMethodInterface((ChartJsMethodInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{ChartJsMethodInterface.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName() + Arrays.toString(args));
                        return null;
                    }
                }));
        ChartChromeSafeClient client = new ChartChromeSafeClient("bratelin", ChartSafeJsInterceptor.class);
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // The receiver does nothing; the test reads only the recorded calls.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });

        client.onJsPrompt(webView, "", "{\"object\":\"bratelin\",\"method\":\"onTableFilter\",\"args\":[2,\"f7\"]}", "", result);
        client.onJsPrompt(webView, "", "{\"object\":\"bratelin\",\"method\":\"onTableFilter\",\"args\":[\"{}\"]}", "", result);
        client.onJsPrompt(webView, "", "{\"object\":\"bratelin\",\"method\":\"hideTotal\",\"args\":[]}", "", result);

        // A proxy passes null as args to a method with no parameters, and Arrays.toString(null) is
        // "null", hence "hideTotalnull".
        assertEquals(Arrays.asList("onTableFilter[2, f7]", "onTableFilter[{}]", "hideTotalnull"), calls);
    }
}
