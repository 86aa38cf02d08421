package com.jalsalio.sdk.provider;

import com.bratelin.model2.Comment;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.CommentFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

public class CommentProvider extends VolleyProvider{

    /**
     * 请求评论列表
     * @param itemId ID
     * @param limit 限制条数
     * @param offset 开始位置
     * @return
     */
    public Request<Comment []> requestComment(String itemId, int limit, int offset){
        // Limit and offset travel in the filter along with the item id; the GET carries no body.
        CommentFilter filter = new CommentFilter().withComment(itemId, limit, offset);
        return get(filter, Comment[].class);
    }
    
    /**
     * 发送评论
     * @param itemId 条目ID
     * @param comment 评论内容
     * @return 新增评论
     */
    public Request<Comment> postComment(String itemId, Comment.Pushable comment){
        // The response is read as the newly created Comment.
        CommentFilter filter = new CommentFilter().postComment(itemId);
        return post(filter, comment, Comment.class);
    }
    
}
