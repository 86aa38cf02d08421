/*
 * Holds one static instance of each API provider plus one shared VolleyClient, and wires them
 * together. setup(Context) reads the scheme and authority from AppConstants.API_URL and passes
 * them to setup(context, scheme, authority), then loads the stored session into Session. That
 * overload builds the client on a Volley request queue, hands the client to every provider in its
 * array, and gives four providers a base address in the form each one expects. The providers exist
 * as soon as the class loads, but until setup runs they have no client; calling setup again
 * replaces the client for all of them.
 */
package com.jalsalio.sdk;

import android.content.Context;
import android.net.Uri;

import com.android.volley.toolbox.Volley;
import com.bratelin.config.AppConstants;
import com.bratelin.manager.AuthorizationManager;
import com.jalsalio.sdk.provider.AppProvider;
import com.jalsalio.sdk.provider.AppsProvider;
import com.jalsalio.sdk.provider.AuthProvider;
import com.jalsalio.sdk.provider.BIMultiRequestProvider;
import com.jalsalio.sdk.provider.BITableProvider;
import com.jalsalio.sdk.provider.CaptchaProvider;
import com.jalsalio.sdk.provider.CommentProvider;
import com.jalsalio.sdk.provider.CompanyProvider;
import com.jalsalio.sdk.provider.ConfigProvider;
import com.jalsalio.sdk.provider.ContactProvider;
import com.jalsalio.sdk.provider.CustomizationProvider;
import com.jalsalio.sdk.provider.DashboardProvider;
import com.jalsalio.sdk.provider.EventLogProvider;
import com.jalsalio.sdk.provider.FeedbackProvider;
import com.jalsalio.sdk.provider.FollowProvider;
import com.jalsalio.sdk.provider.ImageCaptchaProvider;
import com.jalsalio.sdk.provider.ItemProvider;
import com.jalsalio.sdk.provider.ItemShareProvider;
import com.jalsalio.sdk.provider.MarketProvider;
import com.jalsalio.sdk.provider.MobileProvider;
import com.jalsalio.sdk.provider.MultiRequestProvider;
import com.jalsalio.sdk.provider.NavigationProvider;
import com.jalsalio.sdk.provider.NoticeProvider;
import com.jalsalio.sdk.provider.NotificationProvider;
import com.jalsalio.sdk.provider.RevisionProvider;
import com.jalsalio.sdk.provider.SpaceMemberProvider;
import com.jalsalio.sdk.provider.SpaceProvider;
import com.jalsalio.sdk.provider.StoreProvider;
import com.jalsalio.sdk.provider.StreamProvider;
import com.jalsalio.sdk.provider.TableLayoutProvider;
import com.jalsalio.sdk.provider.TableProvider;
import com.jalsalio.sdk.provider.TableShareProvider;
import com.jalsalio.sdk.provider.TicketProvider;
import com.jalsalio.sdk.provider.UpgradeProvider;
import com.jalsalio.sdk.provider.UploadFileProvider;
import com.jalsalio.sdk.provider.UserProvider;
import com.jalsalio.sdk.provider.ViewProvider;
import com.jalsalio.sdk.volley.VolleyClient;

/**
 * The providers the helpers call, all sharing one client. setup must run once before any call.
 */
public class Podio {

	/**
	 * Null until setup runs, and replaced by each later setup call.
	 */
	public static VolleyClient client;

	/**
	 * Every provider below is created at class load without a client; setup supplies it.
	 */
	public static AppProvider app = new AppProvider();
	public static AppsProvider appsProvider = new AppsProvider();
	public static ItemProvider item = new ItemProvider();
	public static ItemShareProvider itemShare = new ItemShareProvider();
	public static SpaceProvider space = new SpaceProvider();
	public static SpaceMemberProvider spaceMember = new SpaceMemberProvider();
	public static UserProvider user = new UserProvider();
	public static ContactProvider contact = new ContactProvider();
	public static CompanyProvider company = new CompanyProvider();
	public static TableProvider tableProvider = new TableProvider();
	public static TableShareProvider tableShareProvider = new TableShareProvider();
	public static BITableProvider biTableProvider = new BITableProvider();
	public static TableLayoutProvider appLayout = new TableLayoutProvider();
	public static MultiRequestProvider multiRequest = new MultiRequestProvider();
	public static BIMultiRequestProvider biMultiRequestProvider = new BIMultiRequestProvider();
	public static DashboardProvider dashboardProvider = new DashboardProvider();
	public static NavigationProvider navigationProvider = new NavigationProvider();
	public static StreamProvider stream = new StreamProvider();
	public static CommentProvider comment = new CommentProvider();
	public static FollowProvider follow = new FollowProvider();
	public static NoticeProvider notice = new NoticeProvider();
	public static NotificationProvider notification = new NotificationProvider();
	public static RevisionProvider revisionProvider = new RevisionProvider();
	public static EventLogProvider eventLogProvider = new EventLogProvider();
	public static CaptchaProvider captchaProvider = new CaptchaProvider();
	public static ImageCaptchaProvider imageCaptchaProvider = new ImageCaptchaProvider();
	public static MobileProvider mobile = new MobileProvider();
	public static MarketProvider market = new MarketProvider();
	public static UpgradeProvider upgrade = new UpgradeProvider();
	public static UploadFileProvider uploadFileProvider = new UploadFileProvider();
	public static ConfigProvider config = new ConfigProvider();
	public static CustomizationProvider customizationProvider = new CustomizationProvider();
	public static FeedbackProvider feedback = new FeedbackProvider();
	public static TicketProvider ticket = new TicketProvider();
	public static ViewProvider view = new ViewProvider();
	public static AuthProvider auth = new AuthProvider();
	public static StoreProvider store = new StoreProvider();

	/**
	 * Points every provider at the host of AppConstants.API_URL and takes the stored session's
	 * tokens.
	 */
	public static void setup(Context context) {
		// Only the scheme and the encoded authority (host and any port) are used; any path in
		// API_URL is dropped.
		Uri api = Uri.parse(AppConstants.API_URL);
		setup(context, api.getScheme(), api.getEncodedAuthority());
		// With no stored session, Session keeps whatever it already holds. The stored user id must
		// be a decimal string, or Long.parseLong throws out of setup.
		com.bratelin.model.Session stored = AuthorizationManager.getInstance().getSessionFromDB();
		if (stored != null) {
			Session.set(stored.getAccessToken(), stored.getRefreshToken(), stored.getExpires(),
					Long.parseLong(stored.getUserId()));
		}
	}

	public static void setup(Context context, String scheme, String authority) {
		// The queue is built on the application context, so it does not hold on to the caller's
		// Context.
		client = new VolleyClient(Volley.newRequestQueue(context.getApplicationContext()), scheme, authority);
		// Every provider field must appear here: one left out would never get a client.
		Provider[] providers = {app, appsProvider, item, itemShare, space, spaceMember, user, contact, company,
				tableProvider, tableShareProvider, biTableProvider, appLayout, multiRequest, biMultiRequestProvider,
				dashboardProvider, navigationProvider, stream, comment, follow, notice, notification,
				revisionProvider, eventLogProvider, captchaProvider, imageCaptchaProvider, mobile, market, upgrade,
				uploadFileProvider, config, customizationProvider, feedback, ticket, view, auth, store};
		for (Provider provider : providers) {
			provider.setClient(client);
		}
		// These two take the scheme and the authority as separate parts, unlike the batch
		// providers below.
		biTableProvider.setup(scheme, authority);
		store.setup(scheme, authority);
		// the batch providers join scheme, authority and relative path as plain text
		multiRequest.setup(scheme + "://", authority + "/");
		biMultiRequestProvider.setup(scheme + "://", authority + "/");
	}
}
