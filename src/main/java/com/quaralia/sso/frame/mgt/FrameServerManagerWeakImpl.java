/*
 * Answers questions about registered APIs and user-granted scopes by querying the API_Scope,
 * user_app_scope, api_info, app_info, api_scope_relation and api_subscribe tables. Each method
 * gets its own DAO and closes it in finally, so the logger is the only state the methods share.
 * The scope methods translate between scope keys, names and guids, and store a user's choice per
 * app. getAllowedAPIs builds the map of APIs a client or user may call. checkToken later reads
 * that same map back from TokenInfo, after findApiInfoByUrl decides whether the requested path is
 * registered at all.
 */
package com.quaralia.sso.frame.mgt;

import com.alibaba.fastjson.JSONArray;
import com.quaralia.authenticator.asutils.CommonUtils;
import com.quaralia.authenticator.datamgt.IServerManager;
import com.quaralia.authenticator.handler.OAuth2Handler;
import com.quaralia.authenticator.module.TokenInfo;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.sso.frame.domain.ApiInfo;
import com.quaralia.sso.frame.domain.ApiScope;
import com.quaralia.sso.frame.domain.ApiScopeRelation;
import com.quaralia.sso.frame.domain.AppInfo;
import com.quaralia.sso.frame.domain.UserAppScope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.shiro.util.AntPathMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务提供端管理Impl
 */
public class FrameServerManagerWeakImpl implements IServerManager
{

    private static final Logger log = LoggerFactory.getLogger(FrameServerManagerWeakImpl.class);

    /**
     * OAuth2-scope -> api-scope
     * 
     * @param scopes
     */
    @Override
    public Set<String> exchangeScope(Set<String> scopes)
    {
        // The DAO is created outside the try so that the finally block can close it on every path,
        // including when a query throws.
        ICommonDao dao = CommonDao.getInstance();
        // The set is created before the try so the catch block can return whatever was collected
        // before a failure.
        Set<String> result = new HashSet<String>();
        try {
            // Maps each OAuth2 scopekey to its scopename; unknown keys are skipped. On a database
            // failure the names gathered so far are returned.
            for (String scope : scopes) {
                // For example, with input {"read", "bogus"} where only "read" has a row, the
                // result holds just the scopename of "read".
                ApiScope apiScope = dao.find("select * from API_Scope where scopekey = ?", ApiScope.class, scope);
                if (apiScope != null) {
                    result.add(apiScope.getScopename());
                }
            }
            return result;
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            return result;
        }
        finally {
            dao.close();
        }

    }

    /**
     * 按用户和应用的id查询用户已选择的接口域
     * 
     */
    @Override
    public Set<String> findAppScopeByUser(String principal, String clientId)
    {
        ICommonDao dao = CommonDao.getInstance();
        Set<String> result = new HashSet<String>();
        try {
            // Selects only rows matching both this login id and this client id; rows for the same
            // user under other apps are ignored.
            List<UserAppScope> scopeList = dao.findList("select * from user_app_scope where loginid = ? and appguid = ?",
                    UserAppScope.class, principal, clientId);
            // Stored rows hold scope guids; they are turned back into scope keys, skipping guids
            // with no API_Scope row left. A database failure returns the partial set.
            if (!scopeList.isEmpty()) {
                for (UserAppScope scope : scopeList) {
                    ApiScope apiScope = dao.find("select * from API_Scope where scopeguid=?", ApiScope.class,
                            scope.getScopeguid());
                    if (apiScope != null) {
                        result.add(apiScope.getScopekey());
                    }
                }
            }
            return result;
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            return result;
        }
        finally {
            dao.close();
        }
    }

    /**
     * 更新用户和应用的id查询用户已选择的接口域
     * 
     */
    @Override
    public boolean updateAppScopeByUser(String principal, String clientId, Set<String> scope)
    {
        ICommonDao dao = CommonDao.getInstance();
        try {
            // An empty set clears all of the user's scopes for this app, and this single delete
            // runs outside a transaction.
            if (scope.isEmpty()) {
                dao.execute("delete from user_app_scope where loginid = ? and appguid = ?", principal, clientId);
                return true;
            }
            else {
                // A HashSet is used so that two keys pointing to the same scopeguid produce only
                // one inserted row.
                Set<String> scopeGuid = new HashSet<>();
                for (String scopename : scope) {
                    ApiScope apiScope = dao.find("select * from API_Scope where scopekey = ?", ApiScope.class, scopename);
                    if (apiScope != null) {
                        scopeGuid.add(apiScope.getScopeguid());
                    }
                }
                // If none of the given keys exist in API_Scope, the existing rows are left
                // untouched, yet the method still returns true.
                if (!scopeGuid.isEmpty()) {
                    // This is delete-then-insert in one transaction, so the rows are replaced in
                    // full and each one gets a new random rowguid, or kept when an insert fails.
                    dao.beginTransaction();
                    dao.execute("delete from user_app_scope where loginid = ? and appguid = ?", principal, clientId);
                    for (String guid : scopeGuid) {
                        UserAppScope userAppScope = new UserAppScope();
                        userAppScope.setRowguid(UUID.randomUUID().toString());
                        userAppScope.setLoginid(principal);
                        userAppScope.setAppguid(clientId);
                        userAppScope.setScopeguid(guid);
                        dao.insert(userAppScope);
                    }
                    dao.commitTransaction();
                }
                return true;
            }
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            // Any failure, in the lookups or in the writes, is logged, followed by
            // rollBackTransaction, and reported as false.
            dao.rollBackTransaction();
            return false;
        }
        finally {
            dao.close();
        }
    }

    /**
     * 取消订阅： 删除用户接口域的权利
     * 
     * @param principal
     * @param clientId
     * @return
     */
    @Override
    public boolean cancelAppScopeByUser(String principal, String clientId)
    {
        ICommonDao dao = CommonDao.getInstance();
        try {
            // Deletion runs in a transaction and is rolled back on error, and then false is
            // returned.
            dao.beginTransaction();
            // The parameters are bound as appguid first and loginid second, matching the column
            // order in this statement.
            dao.execute("delete from user_app_scope where appguid = ? and loginid = ?", clientId, principal);
            dao.commitTransaction();
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            dao.rollBackTransaction();
            return false;
        }
        finally {
            dao.close();
        }
        // This line is reached only after the commit succeeded, so true means the delete is
        // durable.
        return true;
    }

    /**
     * 从API_INFO表查询数据 如果有 -1.userauth=1,需要验证信息，使用checkToken去验证 -2.userauth=0,clientauth=1. 则通过校验，返回true
     * -3 userauth=0,clientauth=0. 则无需次验证。返回true
     * 
     */
    @Override
    public boolean isRegisterService(String service)
    {
        // True whenever any api_info row matches the path; the userauth and clientauth values are
        // not consulted here. A database error surfaces as the IllegalStateException thrown by
        // findApiInfoByUrl.
        ApiInfo info = findApiInfoByUrl(service);
        if (info != null) {
            return true;
        }
        return false;
    }

    /**
     * 从服务端表插叙用户可访问的API列表
     * 
     */
    @Override
    public Map<String, Object> getAllowedAPIs(String clientId, String loginId)
    {
        ICommonDao dao = CommonDao.getInstance();
        Map<String, Object> apis = new HashMap<>();
        try {
            // Every API is loaded, whatever the client, and each one is filtered below.
            List<ApiInfo> infoList = dao.findList(
                    "select api_id,apiguid,status,apirealurl,userauth,clientauth,stripuri from API_INFO ",
                    ApiInfo.class);
            // The client id is matched against appkey, and the app's rowguid is used later for the
            // subscription lookup.
            AppInfo appInfo = dao.find("select * from app_info where appkey = ?", AppInfo.class,clientId);
            if (appInfo == null) {
                // For an unknown client, only the literal id "admin" receives every API, with no
                // scope or subscription check. Any other unknown client gets an empty map.
                if ("admin".equals(clientId) && !infoList.isEmpty()) {
                    for (int i = 0; i < infoList.size(); i++) {
                        ApiInfo api = infoList.get(i);
                        Map<String, Object> properties = new HashMap<>();
                        properties.put("status", api.getStatus());
                        properties.put("uri", api.getApiRealUrl());
                        properties.put("stripuri", api.getStripuri());
                        // The map key is api_id, falling back to apiguid when api_id is blank.
                        // This is the same keying used in the filtered loop below.
                        String id = api.getApiId();
                        if (StringUtil.isBlank(id)) {
                            id = api.getApiguid();
                        }
                        apis.put(id, properties);
                    }
                }
                return apis;
            }
            // Both stay null when loginId is blank; they are read only in the branch at the scope
            // check, which also requires a non-blank loginId.
            Map<String, Set<String>> asrMap = null;
            Set<String> tokenScope = null;
            if (StringUtil.isNotBlank(loginId)) {
                // Builds an apiguid to scopeguid-set index. For example, rows (A,s1), (A,s2),
                // (B,s1) give {A:{s1,s2}, B:{s1}}.
                List<ApiScopeRelation> apiScopeRelationList = dao
                        .findList("select apiguid,scopeguid from api_scope_relation", ApiScopeRelation.class);
                asrMap = new HashMap<>();
                if (!apiScopeRelationList.isEmpty()) {
                    for (ApiScopeRelation item : apiScopeRelationList) {
                        if (asrMap.containsKey(item.getApiguid())) {
                            asrMap.get(item.getApiguid()).add(item.getScopeguid());
                        }
                        else {
                            Set<String> set = new HashSet<>();
                            set.add(item.getScopeguid());
                            asrMap.put(item.getApiguid(), set);
                        }
                    }
                }
                // These are the scope guids this user granted to this app; they act as the token
                // scope in the check below.
                List<String> userAppScopeList = dao.findList(
                        "select scopeguid from user_app_scope where loginid=?1 and appguid=?2", String.class, loginId,
                        clientId);
                tokenScope = new HashSet<>();
                tokenScope.addAll(userAppScopeList);
            }
            // These are the APIs the app subscribed to, keyed by the app's rowguid. Rows with
            // applystatus 1 or 3 are excluded.
            List<String> asList = dao.findList(
                    "select apiguid from api_subscribe where appguid=?1 and applystatus not in(1,3)", String.class,
                    appInfo.getRowguid());
            for (ApiInfo api : infoList) {
                boolean isAllowed = false;
                Map<String, Object> properties = new HashMap<>();
                // An API counts as protected unless both flags are explicitly FALSE, so a null
                // flag is treated as protected. Open APIs take the else branch and are always
                // allowed.
                if (!Boolean.FALSE.equals(api.getUserAuth()) || !Boolean.FALSE.equals(api.getClientAuth())) {
                    if (asList.contains(api.getApiguid())) {
                        isAllowed = true;
                    }
                    // For user-auth APIs with a login id, the scope check alone decides: it can
                    // grant an unsubscribed API or deny a subscribed one. An API with no relation
                    // rows is checked against an empty required set.
                    if (StringUtil.isNotBlank(loginId) && api.getUserAuth() != null && api.getUserAuth()) {
                        Set<String> interScope = new HashSet<>();
                        if (asrMap.containsKey(api.getApiguid())) {
                            interScope = asrMap.get(api.getApiguid());
                        }
                        if (!OAuth2Handler.checkOffLimitScope(interScope, tokenScope)) {
                            isAllowed = false;
                        } else {
                            isAllowed = true;
                        }
                    }
                } else {
                    isAllowed = true;
                }
                if (isAllowed) {
                    // These three key names are what checkToken reads back from
                    // tokenInfo.getApis().
                    properties.put("status", api.getStatus());
                    properties.put("uri", api.getApiRealUrl());
                    properties.put("stripuri", api.getStripuri());
                    String id = api.getApiId();
                    if (StringUtil.isBlank(id)) {
                        id = api.getApiguid();
                    }
                    apis.put(id, properties);
                }
            }
        }
        finally {
            // There is no catch here, so a database error propagates to the caller, unlike in the
            // other public methods.
            dao.close();
        }
        log.debug("当前获取到的api列表为：" + JSONArray.toJSONString(apis));
        return apis;
    }

    /**
     * 
     * 对资源服务器权限校验
     * 
     * @param service
     * @param token
     * @param tokenInfo
     * @throws OAuthProblemException
     */
    @Override
    public void checkToken(String token, TokenInfo tokenInfo, String service)
            throws OAuthProblemException
    {
        log.debug(">>> checkToken > params [token > {}, tokenInfo > {}, service > {}]",token, tokenInfo, service);
        // A path that matches no registered API is let through with no token check.
        ApiInfo api = findApiInfoByUrl(service);
        if (api == null) {
            return;
        }
        // With no token or no tokenInfo, a protected API fails with 403. A blank token gives the
        // missing-header error, and a token without tokenInfo gives expired_token. An open API
        // returns without further checks.
        if (StringUtil.isBlank(token) || tokenInfo == null) {
            if (!Boolean.FALSE.equals(api.getUserAuth()) || !Boolean.FALSE.equals(api.getClientAuth())) {
                if (StringUtil.isBlank(token)) {
                    OAuth2Handler.throwOauth2Exception("Missing authorization header",
                            "缺失授权令牌，请按照如下格式放置在请求头中key = Authorization, value = Bearer {YOUR ACCESS TOKEN} 或 在请求路径后拼接参数access_token={YOUR ACCESS TOKEN}",
                            403);
                } else {
                    OAuth2Handler.throwOauth2Exception("expired_token", "过期的Token",
                            403);
                }
            } else {
                return;
            }
        }
        boolean isAllowed;
        if (tokenInfo != null) {
            isAllowed = false;
            // The map comes from getAllowedAPIs, so its "uri", "status" and "stripuri" keys must keep
            // those names. Open APIs are put in that map too, which lets them pass this check.
            Map<String, Object> apis = tokenInfo.getApis();
            if (apis != null && apis.size() > 0) {
                for (Map.Entry<String, Object> entry : apis.entrySet()) {
                    Map<String, Object> properties = (Map<String, Object>) entry.getValue();
                    String uri = properties.get("uri").toString();
                    // As in FrameServerManagerImpl, an API whose stripuri is set or not given also
                    // covers the paths below its uri.
                    boolean stripuri = properties.get("stripuri") == null
                            || Boolean.parseBoolean(properties.get("stripuri").toString());
                    if (service.equals(uri) || (stripuri && new AntPathMatcher().matches(uri + "/**", service))) {
                        // A matching API whose status is false raises unenabled_api instead of
                        // allowing the call.
                        if (!Boolean.parseBoolean(properties.get("status").toString())) {
                            OAuth2Handler.throwOauth2Exception("unenabled_api", "服务还未发布");
                            continue;
                        }
                        isAllowed = true;
                        break;
                    }
                }
            }
            // Reached with isAllowed still false when the map is null or empty, or when no entry
            // matched the service path.
            if (!isAllowed) {
                // The error code depends on the token type. A token with a principal gets
                // unauthorized_intercall, and a client-only token gets unsubscribed_api.
                if (StringUtil.isNotBlank(tokenInfo.getPrincipal())) {
                    OAuth2Handler.throwOauth2Exception("unauthorized_intercall", "没有权限的接口调用");
                } else {
                    OAuth2Handler.throwOauth2Exception("unsubscribed_api", "无法调用未订阅的API");
                }
            }
        }
    }

    /**
     * 根据请求路径去查找api注册信息，需要考多头路径匹配及拆分路径值查找两部分。
     * 
     * @param requestURL
     * @return
     */
    private ApiInfo findApiInfoByUrl(String requestURL)
    {
        if (log.isDebugEnabled()) {
            log.debug("FrameServerManagerImpl -- requestURL-->" + requestURL);
        }
        ICommonDao dao = CommonDao.getInstance();
        ApiInfo info = null;
        try {
            // 如果请求路径不是以http^开头则用pattern方式匹配(不再进行拆分匹配)
            if (!requestURL.startsWith("http") && !requestURL.startsWith("https")) {
                info = dao.find("select userauth,clientauth from api_info where urlpattern = ?", ApiInfo.class,
                        requestURL);
            }
            else {
                // The exact full URL is tried first; the shortening loop runs only when it finds
                // nothing.
                info = dao.find("select userauth,clientauth from api_info where apirealurl = ?", ApiInfo.class,
                        requestURL);
                if (info == null) {
                    // Each pass shortens the URL with handleRequestUrl and looks it up again. Only
                    // a match whose stripuri is true counts and stops the loop; otherwise the loop
                    // runs until handleRequestUrl returns null and nothing is found.
                    while (true) {
                        requestURL = CommonUtils.handleRequestUrl(requestURL);
                        if (requestURL == null) {
                            break;
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("FrameServerManagerImpl -- requestURL-->" + requestURL);
                        }
                        info = dao.find(
                                "select userauth,clientauth,stripuri from api_info where apirealurl = ?", ApiInfo.class,
                                requestURL);
                        if (info != null && info.getStripuri()) {
                            break;
                        }
                        // The candidate is cleared so that a stripuri=false match is not returned
                        // when the loop later ends on a null URL.
                        info = null;
                    }
                }
            }
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            // A database failure is rethrown unchecked, so isRegisterService and checkToken
            // receive the exception instead of a null "not registered" result.
            throw new IllegalStateException(e.getMessage(), e);
        }
        finally {
            dao.close();
        }
        if (log.isDebugEnabled()) {
            log.debug("FrameServerManagerImpl -- findRequestUrl -->"
                    + (info == null ? "未找到" : info.getApiRealUrl()));
        }
        // A null result means unregistered. The row carries only the selected columns (userauth,
        // clientauth, and stripuri when found by the loop).
        return info;
    }

}
