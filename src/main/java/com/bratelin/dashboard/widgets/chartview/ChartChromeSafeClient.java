/*
 * Gives a WebView page a script object whose calls come back through prompt() and run static Java
 * methods. The constructor collects the public static methods of the injected class that take a
 * WebView first, and builds one script that defines a function for each name. onProgressChanged
 * loads that script into the page. onJsPrompt parses each prompt message and answers bridge calls
 * itself. invoke picks a method by name and by argument count, then fills in the arguments.
 */
package com.bratelin.dashboard.widgets.chartview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The script bridge below API 17 (where addJavascriptInterface is unsafe): the page gets an object jsName
 * whose functions send {object, method, args} through prompt(); the call goes to the static method of the
 * injected class with that name and, after the WebView, that many arguments.
 */
public class ChartChromeSafeClient extends WebChromeClient {

	private final String mJsName;
	private final Class<?> mInjectedClass;
	private final String mInjectScript;

	public ChartChromeSafeClient(String jsName, Class<?> injectedClass) {
		mJsName = jsName;
		mInjectedClass = injectedClass;
		Set<String> names = new LinkedHashSet<String>();
		// Methods with the same name collapse into one script function in this LinkedHashSet, and
		// the set keeps their order. Overloads stay reachable because the function forwards all of
		// its arguments and invoke matches on the count.
		for (Method method : injectedClass.getMethods()) {
			if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length > 0
					&& method.getParameterTypes()[0] == WebView.class) {
				names.add(method.getName());
			}
		}
		// For jsName "chart" with one method toast, the script is
		// "javascript:window.chart=window.chart||{};chart.toast=function(){return
		// prompt(JSON.stringify({object:'chart',method:'toast',args:[...]}));};". Reusing an
		// existing window.chart keeps an object the page already has.
		StringBuilder js = new StringBuilder("javascript:window.").append(jsName).append("=window.")
				.append(jsName).append("||{};");
		for (String name : names) {
			js.append(jsName).append('.').append(name).append("=function(){return prompt(JSON.stringify({object:'")
					.append(jsName).append("',method:'").append(name)
					.append("',args:Array.prototype.slice.call(arguments)}));};");
		}
		mInjectScript = js.toString();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Every progress update at or above 25 loads the script again. Repeating it only reassigns
		// the same functions.
		if (newProgress >= 25) {
			view.loadUrl(mInjectScript);
		}
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		try {
			JSONObject call = new JSONObject(message);
			// Messages naming another object go on to the default prompt handling, and so do
			// messages that are not JSON.
			if (mJsName.equals(call.optString("object"))) {
				try {
					// The method's return value is sent back as the prompt's answer. A void method
					// gives null, which String.valueOf turns into the text "null".
					result.confirm(String.valueOf(invoke(view, call.getString("method"), call.getJSONArray("args"))));
				} catch (Exception e) {
					// A missing "method" or "args" entry, an unmatched name or an exception thrown
					// by the method all answer "" instead of leaving the prompt open.
					result.confirm("");
				}
				return true;
			}
		} catch (JSONException e) {
			// not a bridge call
		} catch (Exception e) {
			result.confirm("");
			return true;
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	private Object invoke(WebView view, String name, JSONArray args) throws Exception {
		for (Method method : mInjectedClass.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			// The WebView fills the first parameter, so a call with 2 arguments matches only
			// methods with 3 parameters. The first method with the right name and count wins.
			if (!method.getName().equals(name) || types.length != args.length() + 1) {
				continue;
			}
			Object[] values = new Object[types.length];
			values[0] = view;
			for (int i = 1; i < types.length; i++) {
				Object arg = args.isNull(i - 1) ? null : args.get(i - 1);
				if (types[i] == int.class) {
					// getInt throws for a value it can't read as a number, and the call then
					// answers "".
					values[i] = args.getInt(i - 1);
				} else if (types[i] == String.class) {
					// Non-null values of any JSON type become their text, so 5 arrives as "5".
					values[i] = arg == null ? null : String.valueOf(arg);
				} else {
					values[i] = arg;
				}
			}
			return method.invoke(null, values);
		}
		throw new NoSuchMethodException(name);
	}
}
