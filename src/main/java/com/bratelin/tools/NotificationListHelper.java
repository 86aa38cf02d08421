/*
 * Turns a grouped notification into the contents of one list row and handles taps on that row.
 * setContent and onItemClick both take the group's first notification as its representative. Both
 * pick a handler by comparing the group's type string against fixed positions of
 * NOTIFICATION_TYPE, so the order of that array is part of the logic. Row binders read the
 * notification's data map through Gson as a JsonObject, build a SpannableStringBuilder whose
 * highlight ranges come from the lengths of fixed prefixes and inserted names, and finish the row
 * through setTitle and setViewIcon. Click handlers open item URLs, web pages or activities through
 * the held Activity, or call the space, company and app helpers, whose callbacks navigate by
 * casting that Activity to MarketFragment.OnMainTabSelectedListener.
 */
package com.bratelin.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.bratelin.R;
import com.bratelin.adapter.NotificationGroupAdapter.ViewHolder;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.fragments.main.MarketFragment;
import com.bratelin.jsbridge.cache.BridgeDataBox;
import com.bratelin.jsbridge.model.BridgeData;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Notification;
import com.bratelin.model2.NotificationGroup;
import com.bratelin.model2.Space;
import com.bratelin.model2.User;
import com.bratelin.model3.App;
import com.bratelin.model3.MarketInstallObject;
import com.bratelin.ui.activity.DailyPaperActivity;
import com.bratelin.ui.activity.ExWebActivity;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.MainActivity.MainTabEnum;
import com.bratelin.view.HBToast;
import com.jalsalio.sdk.JsonParser;

import java.util.List;

public class NotificationListHelper {
    /**
     * Shared converter used only to turn a notification's untyped data object into a JsonObject
     * tree with toJsonTree(...).getAsJsonObject(). If the data is not a JSON object,
     * getAsJsonObject throws IllegalStateException; if a required key is absent, the following
     * get(...) returns null and the chained getAsString throws NullPointerException.
     */
    private static final Gson                     GSON                = new Gson();

    /**
     * All three highlight spans carry the same color. They are separate objects because setting
     * one span object twice on the same SpannableStringBuilder moves it rather than adding a
     * second range. A binder that highlights two or three ranges therefore needs one object per
     * range.
     */
    private static final ForegroundColorSpan      TEXT_STRONG_ONE     = new ForegroundColorSpan(Color.rgb(72, 146, 98));

    /**
     * Second highlight, used where a row marks two ranges. Examples are the trailing accept line,
     * the new space name, the item title after an app name, and the comment text after a title.
     */
    private static final ForegroundColorSpan      TEXT_STRONG_TWO     = new ForegroundColorSpan(Color.rgb(72, 146, 98));

    /**
     * Third highlight, needed only by importComplete, which marks three ranges in one string: the
     * app name, the success count and the failure count.
     */
    private static final ForegroundColorSpan      TEXT_STRONG_THREE   = new ForegroundColorSpan(Color.rgb(72, 146, 98));

    private static final StyleSpan                BOLD_SPAN           = new StyleSpan(Typeface.BOLD);

    /**
     * The position of each entry is the key that setContent and onItemClick use. Index 23 is
     * send_daily_paper, 13 is item_update, 20 is unknown, 28 is company_member_invite and 34 is
     * bi_space_sync. Inserting, removing or reordering an entry shifts every later index and sends
     * those types to the wrong handler in both dispatchers. The array is static, so all instances
     * share it.
     */
    private static String[]                       NOTIFICATION_TYPE   = {
    "space_member_add",
    "space_admin_add",
    "space_member_invite",
    "space_admin_invite",
    "space_member_join",
    "space_member_admin",
    "space_member_member",
    "space_member_remove",
    "space_name_update",
    "space_delete",
    "item_create",
    "item_merge",
    "item_delete",
    "item_update",
    "item_sub_app_update",
    "comment_item",
    "item_user_field_add",
    "item_rich_field_at_user",
    "comment_reply",
    "comment_at_user",
    "unknown", "import_complete", "export_complete",
    // 日报报告
    "send_daily_paper",
    // 提醒
    "remind",
    // 表格包审核通过
    "market_package_audit_passed",
    // 表格包审核未通过
    "market_package_audit_failed",
    // 工作流
    "workflow",
    // 加入企业
    "company_member_invite",
    // 被移除企业
    "company_member_del", "company_member_add", "company_member_to_admin",
    "company_member_cancel_admin", "company_member_accept", "bi_space_sync" };

    /**
     * Used as the inflation context, the resource source, the launcher for activities and toasts,
     * and the navigation target. Navigation casts it to MarketFragment.OnMainTabSelectedListener.
     */
    private Activity                              mActivity;

    /**
     * The Activity passed here must implement MarketFragment.OnMainTabSelectedListener for the
     * space and company click handlers and their callbacks to work. Otherwise their casts throw
     * ClassCastException when they run.
     */
    public NotificationListHelper(Activity mActivity) {
        super();
        this.mActivity = mActivity;
    }

    /**
     * Binds one row for the group. The first notification of the group drives the text, and the
     * group itself supplies the type, the unread flag and the update time. group.getType() must be
     * non-null, because equals is called on it directly.
     */
    public void setContent(NotificationGroup group, ViewHolder holder) {
        HBDebug.v("dev", "setContent:" + group.getType());
        HBDebug.v("dev", "setContent2:" + JsonParser.toJson(group));
        // Stays null when the group has no notifications list or the list is empty. Each binder
        // then sets only its title, time and visibility, and skips the content and icons.
        Notification notification = null;
        if (group.getNotifications() != null && group.getNotifications().size() > 0) {
            notification = group.getNotifications().get(0);
        }

        // Index 23 is tested first and index 13 second; the other indices follow in ascending
        // order. Because every test is an exact string match on a different entry, the order
        // changes only speed, not which handler runs.
        if (group.getType().equals(NOTIFICATION_TYPE[23])) {
            sendDailyPaper(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[13])) {
            itemUpdate(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[0])) {
            spaceMemberAdd(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[1])) {
            spaceAdminAdd(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[2])) {
            spaceMemberInvite(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[3])) {
            spaceAdminInvite(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[4])) {
            spaceMemberJoin(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[5])) {
            spaceMemberAdmin(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[6])) {
            spaceMemberMember(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[7])) {
            spaceMemberRemove(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[8])) {
            spaceNameUpdate(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[9])) {
            spaceDelete(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[10])) {
            itemCreate(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[11])) {
            itemMerge(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[12])) {
            itemDelete(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[14])) {
            itemSubAppUpdate(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[15])) {
            commentItem(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[16])) {
            itemUserFieldAdd(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[17])) {
            itemRichFieldAtUser(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[18])) {
            commentReply(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[19])) {
            commentAtUser(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[20])) {
            unknown(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[21])) {
            importComplete(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[22])) {
            exportComplete(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[24])) {
            remind(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[25])) {
            marketPackageAuditPassed(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[26])) {
            marketPackageAuditFailed(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[27])) {
            workflow(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[28])) {
            companyMemberInvite(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[29])) {
            companyMemberDel(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[30])) {
            companyMemberAdd(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[31])) {
            companyMemberAdmin(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[32])) {
            companyMemberCancelAdmin(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[33])) {
            companyMemberAccept(holder, group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[34])) {
            spaceSync(holder, group, notification);
        } else {
            // Any type string not found in NOTIFICATION_TYPE falls here and shows the notification
            // title under a fixed unknown-notification heading.
            other(holder, group, notification);
        }
    }

    /**
     * Renders an invitation that added the user to a space. Unlike spaceMemberInvite, this binder
     * reads space_name with no presence check, so the key must exist whenever a notification is
     * present.
     */
    private void spaceMemberAdd(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        // Runs before the null check on the notification, so the name, unread dot and time are set
        // even when the group carries no notification.
        setTitle(holder, group, notification);
        if (notification != null) {
            String spaceName = GSON.toJsonTree(notification.getData()).getAsJsonObject().get("space_name")
                .getAsString();
            String text;
            // The layout is a five-character prefix, the space name, a space and the word for
            // workspace, then a newline and a four-character accept line. The highlight offsets
            // below rely on exactly this layout.
            text = "将你加入 " + spaceName + " 工作区" + "\n" + "接受邀请";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // The prefix is five characters including its trailing space, so the name starts at
            // index 5. With the space name "Ops", the span is 5..8.
            ssb.setSpan(TEXT_STRONG_ONE, 5, 5 + spaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The last five characters are the newline plus the four-character accept line. The
            // second highlight therefore starts on the newline itself. For a total length of 20,
            // the span is 15..20.
            ssb.setSpan(TEXT_STRONG_TWO, text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.contentView.setText(ssb);
            // The avatar is set only when the creator and the avatar string are both present.
            // Otherwise iconView keeps whatever image it already had.
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders a company-add notice. company_name is optional here. When it is missing, the text
     * ends right after the five-character prefix and the highlight collapses to the empty range
     * 5..5.
     */
    private void companyMemberAdd(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject company = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String company_name = "";
            if (company.get("company_name") != null) {
                company_name = company.get("company_name").getAsString();
            }
            String text;
            text = "将你加入 " + company_name;
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // Same five-character prefix as spaceMemberAdd. With the name "Acme", the highlight
            // covers 5..9, which is the whole name and nothing after it.
            ssb.setSpan(TEXT_STRONG_ONE, 5, 5 + company_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders the notice that the user joined a space as administrator. space_name must be
     * present, because it is read without a check.
     */
    private void spaceAdminAdd(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            String spaceName = GSON.toJsonTree(notification.getData()).getAsJsonObject().get("space_name")
                .getAsString();
            String text = "你作为管理员加入 " + spaceName + " 工作区";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // The fixed prefix before the name is nine characters long, counting its trailing
            // space. With the name "Ops", the highlight is 9..12.
            ssb.setSpan(TEXT_STRONG_ONE, 9, 9 + spaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders a space invitation. A missing space_name becomes an empty string, so the first
     * highlight collapses to 6..6 and the text still builds.
     */
    private void spaceMemberInvite(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String spaceName = "";
            if (data.get("space_name") != null) {
                spaceName = data.get("space_name").getAsString();
            }
            String text;
            text = "邀请你加入 " + spaceName + " 工作区" + "\n" + "接受邀请";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // The prefix is six characters, so the space name starts at index 6. The second span
            // again takes the final five characters, which are the newline and the accept line.
            ssb.setSpan(TEXT_STRONG_ONE, 6, 6 + spaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(TEXT_STRONG_TWO, text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Company counterpart of spaceMemberInvite. It has the same six-character prefix and the same
     * five-character accept tail; only the key is company_name and the suffix names a company
     * instead of a workspace.
     */
    private void companyMemberInvite(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String company = "";
            if (data.get("company_name") != null) {
                company = data.get("company_name").getAsString();
            }
            String text;
            text = "邀请你加入 " + company + " 企业" + "\n" + "接受邀请";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // With the company name "Acme" (4), the name span is 6..10. The accept span covers the
            // last five characters whatever the name length is.
            ssb.setSpan(TEXT_STRONG_ONE, 6, 6 + company.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(TEXT_STRONG_TWO, text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders an administrator invitation to a space. A missing space_name becomes an empty
     * string.
     */
    private void spaceAdminInvite(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String spaceName = "";
            if (data.get("space_name") != null) {
                spaceName = data.get("space_name").getAsString();
            }
            String text = "邀请你作为管理员加入 " + spaceName + " 工作区";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // The prefix is eleven characters including its trailing space. With the name "Ops",
            // the highlight is 11..14.
            ssb.setSpan(TEXT_STRONG_ONE, 11, 11 + spaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders the notice that someone accepted an invitation and joined a space. A missing
     * space_name becomes an empty string.
     */
    private void spaceMemberJoin(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String spaceName = "";
            if (data.get("space_name") != null) {
                spaceName = data.get("space_name").getAsString();
            }
            String text = "接受邀请，加入 " + spaceName + " 工作区";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // The eight-character prefix includes a full-width comma and the trailing space. With
            // the name "Ops", the span is 8..11.
            ssb.setSpan(TEXT_STRONG_ONE, 8, 8 + spaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Company counterpart of spaceMemberJoin, with the same eight-character prefix and a missing
     * company_name treated as empty.
     */
    private void companyMemberAccept(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String company = "";
            if (data.get("company_name") != null) {
                company = data.get("company_name").getAsString();
            }
            String text = "接受邀请，加入 " + company + " 企业";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.setSpan(TEXT_STRONG_ONE, 8, 8 + company.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders promotion to space administrator. space_name is required; a missing key throws
     * NullPointerException at getAsString.
     */
    private void spaceMemberAdmin(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            String spaceName = GSON.toJsonTree(notification.getData()).getAsJsonObject().get("space_name")
                .getAsString();
            String text = "将你提升为 " + spaceName + " 工作区的管理员";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // The six-character prefix puts the name at index 6. With the name "Ops", the
            // highlight is 6..9, and the suffix after it is never highlighted.
            ssb.setSpan(TEXT_STRONG_ONE, 6, 6 + spaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders promotion to company administrator. This is the handler for company_member_to_admin
     * at index 31. A missing company_name becomes an empty string.
     */
    private void companyMemberAdmin(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String company = "";
            if (data.get("company_name") != null) {
                company = data.get("company_name").getAsString();
            }
            String text = "将你设置为 " + company + " 企业的管理员";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // With the name "Acme", the highlight is 6..10.
            ssb.setSpan(TEXT_STRONG_ONE, 6, 6 + company.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders the change of the user's role to member in a space. space_name is required.
     */
    private void spaceMemberMember(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            String spaceName = GSON.toJsonTree(notification.getData()).getAsJsonObject().get("space_name")
                .getAsString();
            String text = "将你调整为 " + spaceName + " 工作区的成员";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // With the name "Ops", the highlight is 6..9. The prefix length matches
            // spaceMemberAdmin, so both binders share the same offset.
            ssb.setSpan(TEXT_STRONG_ONE, 6, 6 + spaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders the removal of company administrator rights. The text uses the same six-character
     * prefix as spaceMemberMember, and a missing company_name is treated as empty.
     */
    private void companyMemberCancelAdmin(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String company = "";
            if (data.get("company_name") != null) {
                company = data.get("company_name").getAsString();
            }
            String text = "将你调整为 " + company + " 企业的成员";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.setSpan(TEXT_STRONG_ONE, 6, 6 + company.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders removal from a space. space_name is required.
     */
    private void spaceMemberRemove(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            String spaceName = GSON.toJsonTree(notification.getData()).getAsJsonObject().get("space_name")
                .getAsString();
            String text = "将你移出 " + spaceName + " 工作区";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // The prefix here is five characters. With the name "Ops", the highlight is 5..8.
            ssb.setSpan(TEXT_STRONG_ONE, 5, 5 + spaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders removal from a company. A missing company_name becomes an empty string, giving an
     * empty 5..5 highlight.
     */
    private void companyMemberDel(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String company = "";
            if (data.get("company_name") != null) {
                company = data.get("company_name").getAsString();
            }
            String text = "将你移出 " + company + " 企业";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.setSpan(TEXT_STRONG_ONE, 5, 5 + company.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders a space rename. Both old_space_name and space_name must be present; either missing
     * throws at getAsString.
     */
    private void spaceNameUpdate(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String oldSpaceName = data.get("old_space_name").getAsString();
            String newSpaceName = data.get("space_name").getAsString();
            int oldNameLength = oldSpaceName.length();
            int newNameLength = newSpaceName.length();
            String text = "将 " + oldSpaceName + " 工作区更名为 " + newSpaceName;
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.setSpan(TEXT_STRONG_ONE, 2, 2 + oldNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The new name follows "将 " (2), the old name, and " 工作区更名为 " (8), so it starts at 10
            // + oldNameLength. For the old name "A1" and the new name "B", the spans are 2..4 and 12..13.
            ssb.setSpan(TEXT_STRONG_TWO, 10 + oldNameLength, 10 + oldNameLength + newNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders deletion of a space. space_name is required.
     */
    private void spaceDelete(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            String spaceName = GSON.toJsonTree(notification.getData()).getAsJsonObject().get("space_name")
                .getAsString();
            String text = "删除了 " + spaceName + " 工作区";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // The prefix is four characters. With the name "Ops", the highlight is 4..7.
            ssb.setSpan(TEXT_STRONG_ONE, 4, 4 + spaceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders item creation. It also shows app_layout with the app's icon and name. item_title is
     * required.
     */
    private void itemCreate(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.app_layout.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String itemName = data.get("item_title").getAsString();
            String appName = "";
            String icon_id = "";
            String icon_name = "";
            JsonObject app_icon;
            // When app_name exists, app_name and app_icon are used. Otherwise table_name and
            // table_icon are used, and both must then exist. The same fallback appears in most
            // item binders below.
            if (data.has("app_name")) {
                appName = data.get("app_name").getAsString();
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                appName = data.get("table_name").getAsString();
                app_icon = data.getAsJsonObject("table_icon");
            }
            // The chosen icon object must contain id and color. These feed setViewIcon as the
            // glyph code and the color key.
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();
            String text = "在 " + appName + " 中创建了 " + itemName;
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            int countItemName = itemName.length();
            int countAppName = appName.length();
            // The app name starts after the two-character prefix. The item name starts after that
            // prefix, the app name and a six-character middle part, which is why its offset is 8.
            ssb.setSpan(TEXT_STRONG_ONE, 2, 2 + countAppName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With the app "Tasks" (5) and the item "Bug" (3), the first span is 2..7 and the
            // second is 13..16.
            ssb.setSpan(TEXT_STRONG_TWO, 8 + countAppName, 8 + countItemName + countAppName,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }

            // app_icon is a TextView icon, not an image. setViewIcon draws a glyph on it and
            // recolors its GradientDrawable background.
            setViewIcon(holder.app_icon, icon_id, icon_name);
            holder.app_name.setText(appName);
        }
    }

    /**
     * Renders item deletion. item_title is required. No app layout is shown for this type.
     */
    private void itemDelete(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String item_title = data.get("item_title").getAsString();
            String text = "删除了 " + item_title;
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            int count = item_title.length();
            // The four-character prefix puts the title at index 4. With the title "Bug", the span
            // is 4..7.
            ssb.setSpan(TEXT_STRONG_ONE, 4, 4 + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
            holder.contentView.setText(ssb);
        }
    }

    /**
     * Shows the server-built content string as is, with no highlights and no data lookups. A
     * notification with null content leaves the view empty.
     */
    private void itemUpdate(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            holder.contentView.setText(notification.getContent());
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders a sub-app link being added or removed on an item. item_title, field_name and action
     * are all required.
     */
    private void itemSubAppUpdate(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String item_title = data.get("item_title").getAsString();
            String app_name = data.get("field_name").getAsString();
            String action = data.get("action").getAsString();
            String action_name = "";
            // Only the exact value "delete" selects the removal wording. Any other action value,
            // including unknown ones, shows the adding wording.
            if (action.equals("delete")) {
                action_name = " 移除 ";
            } else {
                action_name = " 添加 ";
            }
            String text = app_name + action_name + item_title;
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            int countItemTitle = item_title.length();
            int countAppName = app_name.length();
            // The field name comes first, so its highlight starts at 0. Both action words are four
            // characters including their surrounding spaces, so the title always starts at 4 plus
            // the field name length.
            ssb.setSpan(TEXT_STRONG_ONE, 0, countAppName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With the field "Tags" (4) and the title "Bug" (3), the spans are 0..4 and 8..11.
            ssb.setSpan(TEXT_STRONG_TWO, 4 + countAppName, 4 + countItemTitle + countAppName,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * The app icon goes into itemIconView in place of the creator avatar, and no avatar is loaded.
     * files is read as a string, or as a JSON array that counts as empty when it has no entries. The
     * comment text is shown only when files is empty; any other value shows text_upload_attach.
     */
    private void commentItem(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.itemIconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            String icon_id = "";
            String icon_name = "";
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String app_name = "";
            JsonObject app_icon;
            if (data.has("app_name")) {
                app_name = data.get("app_name").getAsString();
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                app_name = data.get("table_name").getAsString();
                app_icon = data.getAsJsonObject("table_icon");
            }
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();
            String files = data.get("files").isJsonArray()
                ? (data.getAsJsonArray("files").size() == 0 ? "" : data.get("files").toString())
                : data.get("files").getAsString();
            String comment_content = data.get("comment_content").getAsString();
            if (files != null && files.isEmpty()) {
                String text = "回复：" + comment_content;
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                int count = comment_content.length();
                ssb.setSpan(TEXT_STRONG_ONE, 3, 3 + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentView.setText(ssb);
            } else {
                holder.contentView.setText(R.string.text_upload_attach);
            }
            setViewIcon(holder.itemIconView, icon_id, icon_name);

            setViewIcon(holder.app_icon, icon_id, icon_name);
            holder.app_name.setText(app_name);
        }

    }

    /**
     * Renders a merged group that lists several updates to one followed item. Unlike the other
     * binders it never calls setTitle, so the user name and the unread dot are not set here. Only
     * the time is set, at the end.
     */
    private void itemMerge(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.itemIconView.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.mergeView.setVisibility(View.VISIBLE);
        holder.app_layout.setVisibility(View.VISIBLE);
        // Without a notification, only the visibility changes are applied and mergeView keeps any
        // children it already had.
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String itemName = data.get("item_title").getAsString();
            String icon_id = "";
            String icon_name = "";
            String app_name = "";
            JsonObject app_icon;
            if (data.has("app_name")) {
                app_name = data.get("app_name").getAsString();
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                app_name = data.get("table_name").getAsString();
                app_icon = data.getAsJsonObject("table_icon");
            }
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();
            // The five-character prefix puts the item name at index 5. With the item "Bug", the
            // highlight is 5..8.
            String text = "你关注的 " + itemName + " 有更新了";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            int count = itemName.length();
            ssb.setSpan(TEXT_STRONG_TWO, 5, 5 + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            // Clears the child rows first, so a reused holder does not pile new rows on top of the
            // ones from a previous group.
            holder.mergeView.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // The list is non-null and non-empty here, because a notification is only present when
            // setContent found at least one.
            List<Notification> notifications = group.getNotifications();
            for (int i = 0; i < notifications.size(); i++) {
                Notification itemNotification = notifications.get(i);
                View view = null;
                // The last child uses a separate layout. Every earlier child uses the regular one.
                // A group with one notification produces only the last-row layout.
                if (i == notifications.size() - 1) {
                    view = inflater.inflate(R.layout.adapter_notification_item_merge_last, null);
                } else {
                    view = inflater.inflate(R.layout.adapter_notification_item_merge, null);
                }

                View line = view.findViewById(R.id.line);
                TextView userName = (TextView) view.findViewById(R.id.user_name);
                TextView timeView = (TextView) view.findViewById(R.id.notification_time);
                TextView content = (TextView) view.findViewById(R.id.notification_content);
                // The side line turns red only when the group is flagged unread and this
                // particular notification's read timestamp is 0.0. Otherwise the light color is
                // used.
                if (group.isHasUnread()) {
                    if (itemNotification.getMtsReadOn() == 0.0) {
                        line.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_red));
                    } else {
                        line.setBackgroundColor(mActivity.getResources().getColor(R.color.item_notification_light));
                    }
                } else {
                    line.setBackgroundColor(mActivity.getResources().getColor(R.color.item_notification_light));
                }

                // Each merged notification must have a creator, because getName is called on it
                // with no check.
                userName.setText(itemNotification.getCreatedBy().getName());
                // The creation time string is converted to a timestamp and then to a relative date
                // text for each child row.
                timeView.setText(HBUtils.getDateSub(HBUtils.conertTimeToTimeStamp(itemNotification.getCreatedOn())));

                // Sets the row's main layout margins to zero. It runs on each loop pass, but only
                // the first pass changes anything, and it runs only when the list has at least one
                // entry. No layout request is made here.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mainLayout
                    .getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = 0;
                // The child text depends on the child's own type, which can differ from the group
                // type. Types not matched below keep whatever text the inflated layout had.
                if (itemNotification.getType().equals("comment_item")) {
                    JsonObject itemData = GSON.toJsonTree(itemNotification.getData()).getAsJsonObject();
                    // Here files must be a JSON array, or getAsJsonArray throws. This is stricter
                    // than commentItem, which also accepts a string.
                    JsonArray files = itemData.get("files").getAsJsonArray();
                    String comment_content = "";
                    // A non-empty files array shows a fixed attachment message. Otherwise the
                    // reply text is shown, with an empty comment when comment_content is missing.
                    if (files != null && files.size() != 0) {
                        content.setText("上传了附件");
                    } else {
                        if (itemData.has("comment_content")) {
                            comment_content = itemData.get("comment_content").getAsString();
                        }
                        content.setText("回复：" + comment_content);
                    }
                } else if (itemNotification.getType().equals("item_update")) {
                    content.setText(itemNotification.getContent());
                } else if (itemNotification.getType().equals("item_delete")) {
                    JsonObject itemData = GSON.toJsonTree(itemNotification.getData()).getAsJsonObject();
                    String itemTitle = itemData.get("item_title").getAsString();
                    content.setText("删除了" + itemTitle);
                } else if (itemNotification.getType().equals("item_sub_app_update")) {
                    JsonObject itemData = GSON.toJsonTree(itemNotification.getData()).getAsJsonObject();
                    String itemTitle = itemData.get("item_title").getAsString();
                    itemData.get("field_name").getAsString();
                    String action = itemData.get("action").getAsString();
                    if (action.equals("delete")) {
                        content.setText("移除" + itemTitle);
                    } else {
                        content.setText("添加" + itemTitle);
                    }

                }
                holder.mergeView.addView(view);
            }
            // The header time comes from the group's update time, not from any one notification.
            holder.timeView.setText(HBUtils.getDateSub(group.getUpdatedOnLong()));
            setViewIcon(holder.itemIconView, icon_id, icon_name);
            setViewIcon(holder.app_icon, icon_id, icon_name);
            holder.app_name.setText(app_name);
        }
    }

    /**
     * Renders the user being added to a user field of an item. item_title and field_name are
     * required, and the app/table fallback applies.
     */
    private void itemUserFieldAdd(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.app_layout.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String itemTitle = data.get("item_title").getAsString();
            String fieldName = data.get("field_name").getAsString();
            String icon_id = "";
            String icon_name = "";
            String app_name = "";
            JsonObject app_icon;
            if (data.has("app_name")) {
                app_name = data.get("app_name").getAsString();
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                app_name = data.get("table_name").getAsString();
                app_icon = data.getAsJsonObject("table_icon");
            }
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();
            String text = "将你添加为 " + itemTitle + " 的 " + fieldName;
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            int itemTitleLength = itemTitle.length();
            int fieldNameLength = fieldName.length();
            // The item title gets TEXT_STRONG_TWO and the field name gets TEXT_STRONG_ONE. The
            // field name starts after the six-character prefix, the title and the three-character
            // separator. With the title "Bug" (3) and the field "Owner" (5), the spans are 6..9
            // and 12..17.
            ssb.setSpan(TEXT_STRONG_TWO, 6, 6 + itemTitleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(TEXT_STRONG_ONE, 6 + 3 + itemTitleLength, 6 + 3 + itemTitleLength + fieldNameLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }

            setViewIcon(holder.app_icon, icon_id, icon_name);
            holder.app_name.setText(app_name);
        }
    }

    /**
     * Renders a mention of the user in a rich text field. item_title and field_name are required,
     * and the app/table fallback applies.
     */
    private void itemRichFieldAtUser(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.app_layout.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String itemTitle = data.get("item_title").getAsString();
            String fieldName = data.get("field_name").getAsString();
            String icon_id = "";
            String icon_name = "";
            String app_name = "";
            JsonObject app_icon;
            if (data.has("app_name")) {
                app_name = data.get("app_name").getAsString();
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                app_name = data.get("table_name").getAsString();
                app_icon = data.getAsJsonObject("table_icon");
            }
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();
            String text = "在 " + itemTitle + " 的 " + fieldName + " 中提到了你";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            int itemTitleLength = itemTitle.length();
            int fieldNameLength = fieldName.length();
            ssb.setSpan(TEXT_STRONG_ONE, 2, 2 + itemTitleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The field name follows the two-character prefix, the title and a three-character
            // separator. With the title "Bug" (3) and the field "Notes" (5), the spans are 2..5
            // and 8..13.
            ssb.setSpan(TEXT_STRONG_TWO, 2 + 3 + itemTitleLength, 2 + 3 + itemTitleLength + fieldNameLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }

            setViewIcon(holder.app_icon, icon_id, icon_name);
            holder.app_name.setText(app_name);
        }
    }

    /**
     * Renders a reply to the user's comment. item_title and comment_content are required. The
     * comment goes on a second line after a newline.
     */
    private void commentReply(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.app_layout.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String itemTitle = data.get("item_title").getAsString();
            String comment_content = data.get("comment_content").getAsString();
            String icon_id = "";
            String icon_name = "";
            String app_name = "";
            JsonObject app_icon;
            if (data.has("app_name")) {
                app_name = data.get("app_name").getAsString();
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                app_name = data.get("table_name").getAsString();
                app_icon = data.getAsJsonObject("table_icon");
            }
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();
            String text = "在 " + itemTitle + " 中回复了你\n" + comment_content;
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            int itemTitleLength = itemTitle.length();
            int commentContentLength = comment_content.length();
            ssb.setSpan(TEXT_STRONG_ONE, 2, 2 + itemTitleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The comment starts after the two-character prefix, the title and a seven-character
            // part that ends with the newline. With the title "Bug" (3) and the comment "ok" (2),
            // the spans are 2..5 and 12..14.
            ssb.setSpan(TEXT_STRONG_TWO, 9 + itemTitleLength, 9 + itemTitleLength + commentContentLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }

            setViewIcon(holder.app_icon, icon_id, icon_name);
            holder.app_name.setText(app_name);
        }
    }

    /**
     * Renders a mention inside a comment. It has the same data requirements as commentReply, but a
     * longer fixed middle part.
     */
    private void commentAtUser(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.app_layout.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String itemTitle = data.get("item_title").getAsString();
            String comment_content = data.get("comment_content").getAsString();
            String icon_id = "";
            String icon_name = "";
            String app_name = "";
            JsonObject app_icon;
            if (data.has("app_name")) {
                app_name = data.get("app_name").getAsString();
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                app_name = data.get("table_name").getAsString();
                app_icon = data.getAsJsonObject("table_icon");
            }
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();
            String text = "在 " + itemTitle + " 的回复中@了你\n" + comment_content;
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            int itemTitleLength = itemTitle.length();
            int commentContentLength = comment_content.length();
            ssb.setSpan(TEXT_STRONG_ONE, 2, 2 + itemTitleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The middle part, from the space after the title through the newline, is nine
            // characters long, so the comment starts at 11 plus the title length. With the title
            // "Bug" and the comment "ok", the spans are 2..5 and 14..16.
            ssb.setSpan(TEXT_STRONG_TWO, 11 + itemTitleLength, 11 + itemTitleLength + commentContentLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }

            setViewIcon(holder.app_icon, icon_id, icon_name);
            holder.app_name.setText(app_name);
        }
    }

    /**
     * Renders a daily report row with a fixed title resource instead of the creator's name. The
     * icon goes into itemIconView; no avatar or app layout is set.
     */
    private void sendDailyPaper(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.itemIconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification, R.string.daily_paper);

        if (notification != null) {
            String icon_id = "";
            String icon_name = "";
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            JsonObject app_icon;
            // This branch checks for app_icon itself rather than app_name. When app_icon is
            // absent, table_icon must exist or the next line throws.
            if (data.has("app_icon")) {
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                app_icon = data.getAsJsonObject("table_icon");
            }
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();
            // The text is the server-provided content, shown without highlights.
            holder.contentView.setText(notification.getContent());
            setViewIcon(holder.itemIconView, icon_id, icon_name);
        }
    }

    /**
     * Handles the type named unknown, which is distinct from the fallback in other(). It shows the
     * notification title as the body, under the creator's name.
     */
    private void unknown(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification);

        if (notification != null) {
            holder.contentView.setText(notification.getTitle());
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders a completed import with counts. data must contain a report object with success and
     * failed, plus the app/table name and icon.
     */
    private void importComplete(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.itemIconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.app_layout.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification, R.string.text_import);
        if (notification != null) {
            String icon_id = "";
            String icon_name = "";
            String app_name = "";
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            JsonObject report = data.getAsJsonObject("report");
            // getAsString also accepts numeric JSON values and returns their text form, so counts
            // sent as numbers still work.
            String success = report.get("success").getAsString();
            String failure = report.get("failed").getAsString();
            JsonObject app_icon;
            if (data.has("app_name")) {
                app_name = data.get("app_name").getAsString();
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                app_name = data.get("table_name").getAsString();
                app_icon = data.getAsJsonObject("table_icon");
            }
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();
            String text = app_name + " 数据导入完成: 成功 " + success + " 条 失败 " + failure + " 条";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            int successcount = success.length();
            int failurecount = failure.length();
            int appcount = app_name.length();
            // The app name comes first. The success count follows a twelve-character middle part,
            // and the failure count follows six more fixed characters after the success count.
            ssb.setSpan(TEXT_STRONG_ONE, 0, appcount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With the app "Tab" (3), the success count "10" (2) and the failure count "0" (1),
            // the spans are 0..3, 15..17 and 23..24.
            ssb.setSpan(TEXT_STRONG_TWO, appcount + 12, appcount + 12 + successcount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(TEXT_STRONG_THREE, appcount + 18 + successcount, appcount + 18 + successcount + failurecount,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);

            setViewIcon(holder.itemIconView, icon_id, icon_name);
            setViewIcon(holder.app_icon, icon_id, icon_name);
            holder.app_name.setText(app_name);
        }
    }

    /**
     * Renders a completed export. The body is a fixed string resource; the data supplies only the
     * app name and the icon.
     */
    private void exportComplete(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.itemIconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.app_layout.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification, R.string.text_export);
        if (notification != null) {
            String icon_id = "";
            String icon_name = "";
            String app_name = "";
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            JsonObject app_icon;
            if (data.has("app_name")) {
                app_name = data.get("app_name").getAsString();
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                app_name = data.get("table_name").getAsString();
                app_icon = data.getAsJsonObject("table_icon");
            }
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();

            holder.contentView.setText(R.string.text_export_complete);
            setViewIcon(holder.itemIconView, icon_id, icon_name);

            setViewIcon(holder.app_icon, icon_id, icon_name);
            holder.app_name.setText(app_name);
        }
    }

    /**
     * Renders a reminder row. title, field_name and time are required, and the body puts the title
     * on the first line and the field and time on the second, without highlights.
     */
    private void remind(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.itemIconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.app_layout.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification, R.string.remind);
        if (notification != null) {
            String icon_id = "";
            String icon_name = "";
            String app_name = "";
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String title = data.get("title").getAsString();
            String fieldName = data.get("field_name").getAsString();
            String time = data.get("time").getAsString();
            JsonObject app_icon;
            if (data.has("app_name")) {
                app_name = data.get("app_name").getAsString();
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                app_name = data.get("table_name").getAsString();
                app_icon = data.getAsJsonObject("table_icon");
            }
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();
            holder.contentView.setText(title + "\n" + fieldName + " : " + time);
            setViewIcon(holder.itemIconView, icon_id, icon_name);

            setViewIcon(holder.app_icon, icon_id, icon_name);
            holder.app_name.setText(app_name);
        }
    }

    /**
     * Renders an approved package notice under a fixed title. package_name is required.
     */
    private void marketPackageAuditPassed(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification, R.string.text_audit_passed);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String packageName = data.get("package_name").getAsString();
            String text = "您提交的表格包 " + packageName + " 已审核通过，正式上线到应用与模板市场";
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // The eight-character prefix puts the package name at index 8. With the name "Kit",
            // the span is 8..11.
            ssb.setSpan(TEXT_STRONG_ONE, 8, 8 + packageName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders a rejected package notice. package_name and audit_failed_reason are required. The
     * reason is appended on a new line.
     */
    private void marketPackageAuditFailed(ViewHolder holder, NotificationGroup group, Notification notification) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification, R.string.text_audit_failed);
        if (notification != null) {
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            String packageName = data.get("package_name").getAsString();
            String reason = data.get("audit_failed_reason").getAsString();
            String text = "您提交的表格包 " + packageName + " 审核未通过";
            text += "\n原因：" + reason;

            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ssb.setSpan(TEXT_STRONG_ONE, 8, 8 + packageName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The reason starts 10 characters after the name: a six-character suffix, then the
            // newline and a three-character label. With the package "Kit" (3), the reason span
            // starts at 21.
            ssb.setSpan(TEXT_STRONG_TWO, 8 + packageName.length() + 10, 8 + packageName.length() + 10 + reason.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(ssb);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders a workflow event. The app/table name and icon are required. The content key is
     * optional.
     */
    private void workflow(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.app_layout.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification, R.string.workflow);
        if (notification != null) {
            String icon_id = "";
            String icon_name = "";
            String app_name = "";
            JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
            JsonObject app_icon;
            if (data.has("app_name")) {
                app_name = data.get("app_name").getAsString();
                app_icon = data.getAsJsonObject("app_icon");
            } else {
                app_name = data.get("table_name").getAsString();
                app_icon = data.getAsJsonObject("table_icon");
            }
            // contentView was just made visible above. A missing content key hides it again so the
            // row shows no empty body line.
            if (!data.has("content")) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setText(data.get("content").getAsString());
            }
            icon_id = app_icon.get("id").getAsString();
            icon_name = app_icon.get("color").getAsString();
            setViewIcon(holder.app_icon, icon_id, icon_name);
            holder.app_name.setText(app_name);
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Renders a data sync notice. It shows the notification title as the body under a fixed sync
     * heading, plus the creator's avatar.
     */
    private void spaceSync(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification, R.string.data_sync_notification);
        if (notification != null) {
            holder.contentView.setText(notification.getTitle());
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Fallback for unmatched types. It shows the notification title under a fixed
     * unknown-notification heading.
     */
    private void other(ViewHolder holder, NotificationGroup group, Notification notification) {
        HBDebug.v("dev", "groupType:" + group.getType());
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        setTitle(holder, group, notification, R.string.unknow_notification);
        if (notification != null) {
            holder.contentView.setText(notification.getTitle());
            if (notification.getCreatedBy() != null && notification.getCreatedBy().getAvatar() != null
                && notification.getCreatedBy().getAvatar() != null) {
                holder.iconView.setImageURI((Uri.parse(notification.getCreatedBy().getAvatar())));
            }
        }
    }

    /**
     * Sets the creator's name, or a fixed unknown label when the creator or the whole notification
     * is missing, and always sets the relative time of the group.
     */
    private void setTitle(ViewHolder holder, NotificationGroup group, Notification notification) {

        if (notification != null) {
            if (notification.getCreatedBy() == null) {
                holder.userNameView.setText(R.string.unknow);
            } else {
                holder.userNameView.setText(notification.getCreatedBy().getName());
            }
            // The unread dot is updated only when a notification exists. With no notification,
            // unreadStateView keeps whatever visibility it already had.
            setReadStatus(holder, group.isHasUnread());
        } else {
            holder.userNameView.setText(R.string.unknow);
        }
        holder.timeView.setText(HBUtils.getDateSub(group.getUpdatedOnLong()));
    }

    /**
     * Variant for system-style rows that use a fixed string resource as the name line instead of
     * the creator's name. The unread rule is the same as in the other overload.
     */
    private void setTitle(ViewHolder holder, NotificationGroup group, Notification notification, int text) {
        if (notification != null) {
            setReadStatus(holder, group.isHasUnread());
        }
        holder.userNameView.setText(text);
        holder.timeView.setText(HBUtils.getDateSub(group.getUpdatedOnLong()));
    }

    /**
     * icon_id is appended to "&#xe" to form a hexadecimal character reference. For example, "6a3"
     * gives code point U+E6A3, in the Unicode private use area. The view's background must be a
     * GradientDrawable, or the cast throws. A null or empty icon_id leaves the text and color from
     * any earlier bind in place.
     */
    private void setViewIcon(TextView textView, String icon_id, String icon_name) {
        if (icon_id != null && !icon_id.isEmpty()) {
            textView.setText(Html.fromHtml("&#xe" + icon_id));
            GradientDrawable gd = (GradientDrawable) textView.getBackground();
            gd.setStroke(0, 0);
            gd.setColor(Config._getIconColor(icon_name));
        }
    }

    /**
     * Shows or hides the unread indicator from the group-level flag, not from any single
     * notification's read time.
     */
    private void setReadStatus(ViewHolder holder, boolean hasUnread) {
        if (hasUnread) {
            holder.unreadStateView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Routes a tap by the same index scheme as setContent. Empty branches, and types with no
     * branch, do nothing when tapped. Handlers that use notification receive null when the group
     * has no notifications.
     */
    public void onItemClick(NotificationGroup group) {
        Notification notification = null;
        if (group.getNotifications() != null && group.getNotifications().size() > 0) {
            notification = group.getNotifications().get(0);
        }
        HBDebug.v("dev", "onItemClick:" + group.getType());
        if (group.getType().equals(NOTIFICATION_TYPE[23])) {
            openDailyReport(group);
        } else if (group.getType().equals(NOTIFICATION_TYPE[13])) {
            openItem(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[0])) {
            openSpace(group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[1])) {
            openSpace(group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[2])) {
            checkIfJoinSpace(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[3])) {
            checkIfJoinSpace(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[4])) {
            openSpace(group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[5])) {
            openSpace(group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[6])) {
            openSpace(group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[7])) {

        } else if (group.getType().equals(NOTIFICATION_TYPE[8])) {
            openSpace(group, notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[9])) {

        } else if (group.getType().equals(NOTIFICATION_TYPE[10])) {
            openItem(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[11])) {
            openItem(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[12])) {

        } else if (group.getType().equals(NOTIFICATION_TYPE[14])) {
            openItem(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[15])) {
            openItem(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[16])) {
            openItem(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[17])) {
            openItem(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[18])) {
            openItem(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[19])) {
            openItem(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[20])) {
            openUrl(group);
        } else if (group.getType().equals(NOTIFICATION_TYPE[21])) {
            completeImportOrExport(group);
        } else if (group.getType().equals(NOTIFICATION_TYPE[22])) {
            completeImportOrExport(group);
        } else if (group.getType().equals(NOTIFICATION_TYPE[24])) {
            remind(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[25])) {

        } else if (group.getType().equals(NOTIFICATION_TYPE[26])) {

        } else if (group.getType().equals(NOTIFICATION_TYPE[27])) {
            openItem(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[28])) {
            acceptInvite(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[29])) {

        } else if (group.getType().equals(NOTIFICATION_TYPE[30])) {
            openCompany(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[31])) {
            openCompany(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[32])) {
            openCompany(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[33])) {
            openCompany(notification);
        } else if (group.getType().equals(NOTIFICATION_TYPE[34])) {
            openSpaceToBITables(group, notification);
        }
    }

    /**
     * Opens the daily report screen for the date stored in the group's own data, not the
     * notification's.
     */
    private void openDailyReport(NotificationGroup group) {
        Intent intent = new Intent();
        // group.getData() must be the map that Gson builds for an untyped JSON object. If it is
        // not, the cast throws; if date is present but not a string, the second cast throws.
        String date = (String) ((LinkedTreeMap<String, Object>) group.getData()).get("date");
        // A missing or empty date shows the out-of-date toast instead of opening the screen.
        if (!TextUtils.isEmpty(date)) {
            EventLogAgent.insertEventLog("v4_notification_daily_paper_view");
            intent.setClass(mActivity, DailyPaperActivity.class);
            intent.putExtra("EXTRA_KEY_DATE", date);
            mActivity.startActivityForResult(intent, 0);
        } else {
            Toast.makeText(mActivity, R.string.notification_info_out_of_date, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decides between opening a space the user already belongs to and joining it. The invitation's
     * ref id is the space id being compared.
     */
    private void checkIfJoinSpace(final Notification notification) {
        if (notification != null) {
            final int spaceId = notification.getRefId();
            Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {

                @Override
                public void onLoadCacheFinished(List<Space> object) {
                    // A null or empty cached space list goes straight to joining, without any
                    // membership check.
                    if (object != null && object.size() > 0) {
                        // 检查用户是否加入了此邀请的space
                        boolean joined = false;
                        for (int i = 0; i < object.size(); i++) {
                            // Matching stops at the first space whose id equals the ref id.
                            if (object.get(i).getSpaceId() == spaceId) {
                                joined = true;
                                break;
                            }
                        }
                        // Already a member: the app switches to the workspace tab with mode 2 and
                        // the ref id, and no join request is sent.
                        if (joined) {
                            MarketInstallObject marketInstallObject = new MarketInstallObject(notification.getRefId());
                            ((MarketFragment.OnMainTabSelectedListener) mActivity).onMainTabSelected(
                                MainTabEnum.TAB_WORK_SPACE, marketInstallObject, 2);
                        } else {
                            receiveInvite(notification);
                        }
                    } else {
                        receiveInvite(notification);
                    }

                }

            });
        }
    }

    /**
     * Sends the join request for the space in the ref id. On success it shows a toast and switches
     * to the workspace tab with mode 2. On failure it shows the error message.
     */
    private boolean receiveInvite(final Notification notification) {
        final int spaceId = notification.getRefId();
        Bratelin.spaceMemberHelper.join(spaceId, new NetDataLoaderCallback<Void>() {

            @Override
            public void onLoadDataFinished(Void object) {
                HBToast.showToast("成功加入工作区");
                MarketInstallObject marketInstallObject = new MarketInstallObject(notification.getRefId());
                ((MarketFragment.OnMainTabSelectedListener) mActivity).onMainTabSelected(MainTabEnum.TAB_WORK_SPACE,
                    marketInstallObject, 2);
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                HBToast.showToast(e.getMessage());
            }
        });
        // Returns true as soon as the request is issued, before the outcome is known, so the
        // return value says nothing about success.
        return true;
    }

    /**
     * Accepts a company invitation. notification must be non-null and its data must contain
     * company_id, because both are dereferenced with no check.
     */
    private boolean acceptInvite(final Notification notification) {
        JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
        final long companyId = data.get("company_id").getAsLong();
        // The long id is narrowed to int. Values above Integer.MAX_VALUE would wrap, for example
        // 2147483648 becomes -2147483648.
        Bratelin.companyHelper.acceptInvite((int) companyId, new NetDataLoaderCallback<Void>() {

            @Override
            public void onLoadDataFinished(Void object) {
                HBToast.showToast("已成功加入企业");
                // Success navigates to the workspace tab with mode 4 and the company id, the same
                // target that openCompany uses.
                MarketInstallObject marketInstallObject = new MarketInstallObject((int) companyId);
                ((MarketFragment.OnMainTabSelectedListener) mActivity).onMainTabSelected(MainTabEnum.TAB_WORK_SPACE,
                    marketInstallObject, 4);
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                HBToast.showToast(e.getMessage());
            }
        });
        return true;
    }

    /**
     * Opens the company view with mode 4. A missing company_id falls back to 0, which is still
     * passed on. notification must be non-null.
     */
    private boolean openCompany(Notification notification) {
        JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
        long companyId = 0L;
        if (data.has("company_id")) {
            companyId = data.get("company_id").getAsLong();
        }
        MarketInstallObject marketInstallObject = new MarketInstallObject((int) companyId);
        ((MarketFragment.OnMainTabSelectedListener) mActivity).onMainTabSelected(MainTabEnum.TAB_WORK_SPACE,
            marketInstallObject, 4);
        return true;
    }

    /**
     * Opens the space in the ref id with mode 3. Nothing happens when the group data or the
     * notification is null.
     */
    private void openSpace(NotificationGroup group, Notification notification) {
        if (group.getData() != null) {

            if (notification != null) {
                MarketInstallObject marketInstallObject = new MarketInstallObject(notification.getRefId());
                ((MarketFragment.OnMainTabSelectedListener) mActivity).onMainTabSelected(MainTabEnum.TAB_WORK_SPACE,
                    marketInstallObject, 3);
            }
        }
    }

    /**
     * Opens the BI tables view with mode 5. The space id is read from data.space_id, not from the
     * ref id, and defaults to 0 when absent. It has the same null guards as openSpace.
     */
    private void openSpaceToBITables(NotificationGroup group, Notification notification) {
        if (group.getData() != null) {

            if (notification != null) {
                JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
                int spaceId = 0;
                if (data.has("space_id")) {
                    spaceId = data.get("space_id").getAsInt();
                }
                MarketInstallObject marketInstallObject = new MarketInstallObject(spaceId);
                ((MarketFragment.OnMainTabSelectedListener) mActivity).onMainTabSelected(MainTabEnum.TAB_WORK_SPACE,
                    marketInstallObject, 5);
            }
        }
    }

    private void completeImportOrExport(NotificationGroup group) {
        // doing nothing
    }

    /**
     * notification must be non-null, because getRefId is called without a check. Taps on groups
     * with no notifications reach here with null for item types.
     */
    private void openItem(Notification notification) {
        // The ref id is used as the item id in the bratelin scheme URL.
        String url = "bratelin://item/view?item_id=" + notification.getRefId();
        OpenURLManager.getInstance().openUrl(url, mActivity);
    }

    /**
     * Chooses a target in priority order: an explicit open URL opens in ExWebActivity, a ref type
     * of app opens ItemListActivity, and a ref type of item opens the item URL. Any other ref type
     * does nothing.
     */
    private void remind(Notification notification) {
        if (notification != null) {
            String refType = notification.getRefType();
            int refId = notification.getRefId();
            String openUrl = notification.getOpenUrl();
            String title = notification.getTitle();
            if (openUrl != null) {
                Intent intent = new Intent(mActivity, ExWebActivity.class);
                intent.putExtra("PARAM_KEY_TITLE", title);
                intent.putExtra("PARAM_KEY_URL", openUrl);
                mActivity.startActivity(intent);
            } else if (refType.equals("app")) {
                JsonObject data = GSON.toJsonTree(notification.getData()).getAsJsonObject();
                // For app reminders the data must contain app_name. The ref id is passed as the
                // tableId extra.
                String tableName = data.get("app_name").getAsString();
                Intent i = new Intent(mActivity, ItemListActivity.class);
                i.putExtra("tableId", refId);
                i.putExtra("appName", tableName);
                mActivity.startActivity(i);
            } else if (refType.equals("item")) {
                String url = "bratelin://item/view?item_id=" + refId;
                OpenURLManager.getInstance().openUrl(url, mActivity);
            }
        }
    }

    /**
     * Opens the web page of an external app named in the first notification. The app list is
     * fetched for the notification's app id, and the page URL is the app's domain followed by the
     * notification's open URL.
     */
    private void openUrl(final NotificationGroup notificationGroup) {
        if (notificationGroup.getNotifications() != null && notificationGroup.getNotifications().size() > 0) {
            final int tableId = notificationGroup.getNotifications().get(0).getAppId();
            // An app id of 0 skips the fetch entirely, so the tap has no effect.
            if (tableId != 0) {
                Bratelin.appsHelper.getApps(tableId, new DataLoaderCallback<List<App>>() {

                    // Cached results are ignored; only the network result in onLoadDataFinished
                    // can open a page.
                    @Override
                    public void onLoadCacheFinished(List<App> object) {

                    }

                    @Override
                    public void onLoadDataFinished(List<App> object) {
                        String url = null;
                        String title = null;
                        // Stops at the first app whose id matches the notification's app id. If
                        // none matches, url stays null and no page opens.
                        for (int i = 0; i < object.size(); i++) {
                            if (object.get(i).getApp_id() == notificationGroup.getNotifications().get(0).getAppId()) {
                                url = object.get(i).getApplication().getDomain()
                                    + notificationGroup.getNotifications().get(0).getOpenUrl();
                                title = object.get(i).getApplication().getName();
                                break;
                            }
                        }
                        if (url != null) {
                            User user = ContactsManager2.getInstance().getUser();
                            // When no current user is available, 0 is sent as the user id.
                            int userId = user == null ? 0 : user.getUserId();
                            // The init data of space id, app id and user id is stored under
                            // KEY_INIT_DATA before the activity starts, so it is already in place
                            // when the web screen launches.
                            BridgeDataBox.put("KEY_INIT_DATA", new BridgeData(null, notificationGroup
                                .getNotifications().get(0).getSpaceId(), notificationGroup.getNotifications().get(0)
                                .getAppId(), userId));
                            EventLogAgent.insertEventLogWithApplicationId("v4_notification_push_click_from_app",
                                String.valueOf(notificationGroup.getNotifications().get(0).getAppId()));
                            Intent intent = new Intent(mActivity, ExWebActivity.class);

                            intent.putExtra("PARAM_KEY_TITLE", title);
                            intent.putExtra("PARAM_KEY_URL", url);
                            mActivity.startActivity(intent);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        // Fetch failures are reported only as a short toast with the exception
                        // message. Nothing is opened.
                        ToastUtil.showToast(mActivity, e.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
            }

        }

    }
}
