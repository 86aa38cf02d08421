/*
 * Holds one shared instance of each request helper in public static fields, so any code reaches a
 * helper as Bratelin.authHelper and so on without creating its own. Every instance is created
 * eagerly when the class is first initialized, in the order the fields are declared. Helpers also
 * reach each other through these fields: AuthHelper.parseToken goes through sessionHelper before
 * it sends its own request.
 */
package com.bratelin.cache;

import com.bratelin.cache.helper.AppsHelper;
import com.bratelin.cache.helper.AuthHelper;
import com.bratelin.cache.helper.BITableHelper;
import com.bratelin.cache.helper.CaptchaHelper;
import com.bratelin.cache.helper.CommentHelper;
import com.bratelin.cache.helper.CompanyHelper;
import com.bratelin.cache.helper.ConfigHelper;
import com.bratelin.cache.helper.CustomizationHelper;
import com.bratelin.cache.helper.DashboardHelper;
import com.bratelin.cache.helper.EventLogHelper;
import com.bratelin.cache.helper.FeedbackHelper;
import com.bratelin.cache.helper.FollowHelper;
import com.bratelin.cache.helper.ImageCaptchaHelper;
import com.bratelin.cache.helper.ItemHelper;
import com.bratelin.cache.helper.ItemShareHelper;
import com.bratelin.cache.helper.MarketHelper;
import com.bratelin.cache.helper.MobileHelper;
import com.bratelin.cache.helper.MultiRequestHelper;
import com.bratelin.cache.helper.NavigationHelper;
import com.bratelin.cache.helper.NoticeHelper;
import com.bratelin.cache.helper.NotificationHelper;
import com.bratelin.cache.helper.RevisionHelper;
import com.bratelin.cache.helper.SessionHelper;
import com.bratelin.cache.helper.SpaceAppHelper;
import com.bratelin.cache.helper.SpaceHelper;
import com.bratelin.cache.helper.SpaceMemberHelper;
import com.bratelin.cache.helper.StoreHelper;
import com.bratelin.cache.helper.StreamHelper;
import com.bratelin.cache.helper.TableHelper;
import com.bratelin.cache.helper.TableLayoutHelper;
import com.bratelin.cache.helper.TableShareHelper;
import com.bratelin.cache.helper.UpgradeHelper;
import com.bratelin.cache.helper.UploadFileHelper;
import com.bratelin.cache.helper.UserHelper;
import com.bratelin.cache.helper.ViewHelper;
import com.bratelin.cache.helper2.TicketHelper;

/**
 * No constructor or method is declared, so the class serves only as a namespace for the static
 * fields. The fields are not final, so any code may replace a helper, and every later caller that
 * goes through this class then gets the replacement.
 */
public class Bratelin {
    public static ItemHelper itemHelper = new ItemHelper();
    public static ItemShareHelper itemShareHelper = new ItemShareHelper();
    /**
     * AuthHelper.parseToken uses this instance to authenticate with empty credentials before it
     * parses a token, so replacing it changes how parseToken authenticates.
     */
    public static SessionHelper sessionHelper = new SessionHelper();
    /**
     * The field is spelled notificationHellper, and callers must use that exact spelling.
     */
    public static NotificationHelper notificationHellper = new NotificationHelper();
    public static TableHelper tableHelper = new TableHelper();
    public static SpaceAppHelper spaceAppHelper = new SpaceAppHelper();
    public static AuthHelper authHelper = new AuthHelper();
    public static ViewHelper viewHelper = new ViewHelper();
    public static CaptchaHelper captchaHelper = new CaptchaHelper();
    public static ImageCaptchaHelper imageCaptchaHelper = new ImageCaptchaHelper();
    public static CommentHelper commentHelper = new CommentHelper();
    public static SpaceHelper spaceHelper = new SpaceHelper();
    public static CompanyHelper companyHelper = new CompanyHelper();
    public static UserHelper userHelper = new UserHelper();
    public static SpaceMemberHelper spaceMemberHelper = new SpaceMemberHelper();
    public static StreamHelper streamHelper = new StreamHelper();
    public static FollowHelper followHelper = new FollowHelper();
    public static MobileHelper mobileHelper = new MobileHelper();
    public static FeedbackHelper feedbackHelper = new FeedbackHelper();
    /**
     * The field is spelled marketkHelper, and callers must refer to it by that exact name.
     */
    public static MarketHelper marketkHelper = new MarketHelper();
    public static MultiRequestHelper multiRequestHelper = new MultiRequestHelper();
    public static TableLayoutHelper tableLayoutHelper = new TableLayoutHelper();
    public static TableShareHelper tableShareHelper = new TableShareHelper();
    public static NoticeHelper noticeHelper = new NoticeHelper();
    public static ConfigHelper configHelper = new ConfigHelper();
    public static CustomizationHelper customizationHelper = new CustomizationHelper();
    public static EventLogHelper eventLogHelper = new EventLogHelper();
    /**
     * This is the only helper here that is imported from the helper2 package rather than from
     * helper.
     */
    public static TicketHelper ticketHelper = new TicketHelper();
    public static AppsHelper appsHelper = new AppsHelper();
    public static RevisionHelper revisionHelper = new RevisionHelper();
    public static StoreHelper storeHelper = new StoreHelper();
    public static UpgradeHelper upgradeHelper = new UpgradeHelper();
    public static NavigationHelper navigationHelper = new NavigationHelper();
    public static DashboardHelper dashboardHelper = new DashboardHelper();
    public static BITableHelper biTableHelper = new BITableHelper();
    /**
     * Each helper's constructor runs during class initialization, so an exception thrown by any
     * one of them makes the whole class fail to initialize.
     */
    public static UploadFileHelper uploadFileHelper = new UploadFileHelper();
}
