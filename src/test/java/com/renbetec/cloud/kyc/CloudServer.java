package com.renbetec.cloud.kyc;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config.ServerUrls;
import com.renbetec.login.SignIn;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.HttpClientSetup;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.server.StubServer;

/** The replacement server of one test class, with the app's services pointed at it (StubServer.start). */
final class CloudServer {

    /** The uses of the security sheet: saving a pay method, a fiat withdrawal. */
    static final String BANK = "VERIFY_SETTING_POLICY_WITHDRAW_ADD_BANK", WITHDRAW = "VERIFY_SETTING_POLICY_WITHDRAW";

    private static int users;
    /** The account of the user signed in last. */
    static String account;

    static StubServer start() throws Exception {
        StubServer server = new StubServer();
        System.setProperty("api.host", server.start());
        return server;
    }

    static void stop(StubServer server) throws Exception {
        System.clearProperty("api.host");
        server.stop();
        AccountHelper.getInstance().clearLoginInfo();
    }

    /** A new user (a phone account) signed in to the user center, pro and cloud hosts; returns its cloud token. */
    static String login(StubServer server, String prefix) {
        ServerUrls.initUrls("www.primary-host.example");
        HttpClientSetup.initClients();
        account = prefix + (++users);
        SignIn.user(server, account);
        String ticket = AccountHelper.getInstance().getUcToken();
        AccountHelper.getInstance().setProToken(UserCenterRemoteDataSource.getInstance().requestProToken(ticket)
                .compose(ApiRequestFactory.stringStatusTransformer()).toBlocking().single().getToken());
        AccountHelper.getInstance().setHbcToken(UserCenterRemoteDataSource.getInstance().requestHbcToken(ticket)
                .compose(ApiRequestFactory.ucIntCodeTransformer()).toBlocking().single().getToken());
        return AccountHelper.getInstance().getHbcToken();
    }

    /** The security sheet through the app's calls: the SMS code sent for the use, checked; its token. */
    static String verify(StubServer server, String use) {
        UserCenterRemoteDataSource source = UserCenterRemoteDataSource.getInstance();
        source.sendSmsCode(RequestParams.create().put("use_type", use).getParams()).toBlocking().single();
        return source.getSecurityStrategyVerify(RequestParams.create().put("use_type", use)
                .put("sms_code", server.user.codeFor(use, account)).getParams())
                .compose(ApiRequestFactory.ucIntCodeTransformer()).toBlocking().single().getToken();
    }
}
