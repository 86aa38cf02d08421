/*
 * Posts user feedback to the "v2/feedback" route, which is defined by a nested Filter subclass.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;

public class FeedbackProvider extends VolleyProvider{

    public FeedbackProvider(){
    }

    /**
     * 创建意见反馈
     * @param content 反馈内容
     * @param email 邮箱
     * @return
     */
    public Request<Object> create(String content, String email){
        Path filter = new Path();
        HashMap<String, String> body = new HashMap<String, String>();
        // Both values go in as given, so a null email is still put under "email".
        body.put("content", content);
        body.put("email", email);
        return post(filter, body, Object.class);
    }
    
    /**
     * Package-private route for this provider, fixed to the feedback path with no parameters.
     */
    static class Path extends Filter{

        Path() {
            super("v2/feedback");
        }
        
    }
    

}
