/*
 * Implements IServerManager against the database through CommonDao, holding per-user, per-app
 * scope grants and deciding which APIs an app or user may call. Each public method gets its own
 * dao from CommonDao.getInstance() and closes it in a finally block, so no connection is shared
 * between calls. Callers exchange scopes as scopekeys, but user_app_scope stores scopeguids, so
 * reads and writes translate through API_Scope. getAllowedAPIs builds an id-to-properties map with
 * "status", "uri" and "stripuri" entries, and checkToken reads that same shape back from
 * TokenInfo.getApis(), so the two must agree on these keys. URL lookups go through
 * queryApiInfoByUrl, which throws on error, or findApiInfoByUrl, which logs the error and returns
 * null.
 */
package com.quaralia.sso.frame.mgt;

import com.alibaba.fastjson.JSONArray;
import com.quaralia.authenticator.asutils.CommonUtils;
import com.quaralia.authenticator.asutils.SSOConfigEnvironment;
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
import org.apache.shiro.util.PatternMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * server端对授权信息和scope等的管理
 */
public class FrameServerManagerImpl implements IServerManager
{
    private static final Logger log = LoggerFactory.getLogger(FrameServerManagerImpl.class);
    /**
     * 将scope key转换为scope名称
     */
    @Override
    public Set<String> exchangeScope(Set<String> scopes) {
        ICommonDao dao = CommonDao.getInstance();
        Set<String> result = new HashSet<>();
        try {
            for (String scope : scopes) {
                // One query per key. Because the result is a set, keys sharing a scope name
                // collapse into one entry. Keys with no API_Scope row are skipped.
                ApiScope apiScope = dao.find("select * from API_Scope where scopekey = ?", ApiScope.class, scope);
                if (apiScope != null) {
                    result.add(apiScope.getScopename());
                }
            }
            // Keys are resolved one by one, so a failing query ends the loop and the names
            // collected before it are still returned.
            return result;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        } finally {
            dao.close();
        }
        // Reached only after an exception, so the caller gets a possibly partial set with no sign
        // that an error happened.
        return result;
    }

    /**
     * 获取指定用户的指定app的授权范围
     * @param principal
     * @param clientId
     * @return
     */
    @Override
    public Set<String> findAppScopeByUser(String principal, String clientId) {
        ICommonDao dao = CommonDao.getInstance();
        Set<String> result = new HashSet<>();
        try {
            //查询UserAppScope数据表
            List<UserAppScope> scopeList = dao.findList("select * from user_app_scope where loginid = ? and appguid = ?", UserAppScope.class, principal, clientId);
            //如果查询到scope信息
            if (!scopeList.isEmpty()) {
                //遍历scope信息
                for (UserAppScope scope : scopeList) {
                    //查询ApiScope数据表
                    ApiScope apiScope = dao.find("select * from API_Scope where scopeguid=?", ApiScope.class, scope.getScopeguid());
                    // Rows store scopeguids, so each one is looked up to return its scopekey
                    // instead. A scopeguid with no API_Scope row left is skipped.
                    if (apiScope != null) {
                        // The caller gets scopekeys rather than the stored scopeguids, which is
                        // the form that updateAppScopeByUser accepts back.
                        result.add(apiScope.getScopekey());
                    }
                }
                return result;
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        } finally {
            dao.close();
        }
        // Returns an empty set when the user has no rows for this app, and a partial set if a
        // lookup fails mid-loop.
        return result;
    }

    /**
     * 根据用户和app，存储用户对app的授权范围
     * 根据scopekey查询scopeguid，存储到user_app_scope表
     * @param principal
     * @param clientId
     * @param scope
     * @return
     */
    @Override
    public boolean updateAppScopeByUser(String principal, String clientId, Set<String> scope) {
        ICommonDao dao = CommonDao.getInstance();
        try {
            // If this check fails, nothing is deleted and the method still returns true.
            if (StringUtil.isNotBlank(scope)) {
                if (!scope.isEmpty()) {
                    // Keys with no API_Scope row are dropped here. If none of them match, the set
                    // stays empty, no delete runs, and the user's existing grants are kept while
                    // true is returned.
                    Set<String> scopeGuid = new HashSet<>();
                    for (String scopename : scope) {
                        //查询ApiScope数据表查询实体
                        ApiScope apiScope = dao.find("select * from API_Scope where scopekey = ?", ApiScope.class, scopename);
                        if (apiScope != null) {
                            //存储scopeguid
                            scopeGuid.add(apiScope.getScopeguid());
                        }
                    }
                    //如果存在scope
                    if (!scopeGuid.isEmpty()) {
                        // The old rows are replaced in one transaction, so a failed insert keeps them.
                        dao.beginTransaction();
                        //删除原有scope
                        dao.execute("delete from user_app_scope where loginid = ? and appguid = ?", principal, clientId);
                        //循环scopeGuid
                        for (String guid : scopeGuid) {
                            UserAppScope userAppScope = new UserAppScope();
                            // Every grant row gets a fresh random rowguid, so each replacement
                            // writes new primary keys instead of reusing the old ones.
                            userAppScope.setRowguid(UUID.randomUUID().toString());
                            userAppScope.setLoginid(principal);
                            userAppScope.setAppguid(clientId);
                            userAppScope.setScopeguid(guid);
                            dao.insert(userAppScope);
                        }
                        dao.commitTransaction();
                    }
                    // Returns true both after a replacement and when no key matched, so callers
                    // cannot tell these two cases apart.
                    return true;
                }
                //如果scope为空则删除原有scope
                dao.execute("delete from user_app_scope where loginid = ? and appguid = ?", principal, clientId);
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            dao.rollBackTransaction();
            return false;
        } finally {
            dao.close();
        }
        // Every exit but a logged error returns true, so the result does not show whether rows
        // changed.
        return true;
    }

    /**
     * 移除某个人的app授权
     * @param principal
     * @param clientId
     * @return
     */
    @Override
    public boolean cancelAppScopeByUser(String principal, String clientId) {
        // Deleting zero rows is not an error, so cancelling for a user with no grant still returns
        // true.
        ICommonDao dao = CommonDao.getInstance();
        try {
            //开启事务
            dao.beginTransaction();
            //执行删除操作
            dao.execute("delete from user_app_scope where appguid = ? and loginid = ?", clientId, principal);
            //提交事务
            dao.commitTransaction();
        } catch (Exception e) {
            //打印异常日志
            log.error(e.getMessage(),e);
            //回滚事务
            dao.rollBackTransaction();
            return false;
        } finally {
            //关闭数据库连接
            dao.close();
        }
        //全部操作完成返回true，中间报错回滚后返回false
        return true;
    }


    /**
     * 查询当前请求路径是否是已经注册的服务
     * @param service
     * @return
     */
    @Override
    public boolean isRegisterService(String service) {
        // Lookup errors are logged inside findApiInfoByUrl and come back as null, so a database
        // failure reports the service as unregistered.
        ApiInfo info = findApiInfoByUrl(service);
        if(info != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取app可用的服务
     * 返回结果是一个map对象，可以转换为JSON数组
     * @param clientId
     * @return
     */
    @Override
    public Map<String, Object> getAllowedAPIs(String clientId, String loginId) {
        // There is no catch here, so any query error except the retried unknown-column case
        // reaches the caller; the finally block still closes the dao.
        ICommonDao dao = CommonDao.getInstance();
        Map<String, Object> apis = new HashMap<String, Object>();
        try {
            //获取所有apis 
            List<ApiInfo> infoList = dao.findList("select api_id,apiguid,status,apirealurl,userauth,clientauth,stripuri from API_INFO ", ApiInfo.class);
            //根据请求的Key查询客户端信息
            AppInfo appInfo = dao.find("select * from app_info where appkey = ?", AppInfo.class, clientId);
            //如果app为空
            if(appInfo == null) {
                // clientId是admin的时候可以给管理员用户调用服务的方法
                if("admin".equals(clientId)) {
                    // An unknown app whose clientId is exactly "admin" gets every API, whatever
                    // its status or auth flags. Any other unknown clientId gets an empty map.
                    if(!infoList.isEmpty()) {
                        for (int i = 0; i < infoList.size(); i++) {
                            ApiInfo api = infoList.get(i);
                            Map<String, Object> properties = new HashMap<String, Object>();
                            properties.put("status", api.getStatus());
                            properties.put("uri",api.getApiRealUrl());
                            properties.put("stripuri",api.getStripuri());
                            // The map key is api_id, with apiguid used when api_id is blank; two
                            // APIs sharing a key leave only the later one in the map.
                            String id = api.getApiId();
                            if(StringUtil.isBlank(id)) {
                                id = api.getApiguid();
                            }
                            apis.put(id, properties);
                        }
                    }
                }
                return apis;
            }
            //如果app不为空
            Map<String,Set<String>> asrMap = null;
            // Both stay null when loginId is blank. They are read only inside the user-scope check
            // below, which requires a non-blank loginId.
            Set<String> tokenScope = null;
            //如果查询到登录信息
            if(StringUtil.isNotBlank(loginId)) {
                //查询api 和 scope 的关联关系
                List<ApiScopeRelation> apiScopeRelationList = 
                dao.findList("select apiguid,scopeguid from api_scope_relation", ApiScopeRelation.class);
                // Groups the relation rows by API. For example, rows (A,s1), (A,s2) and (B,s1)
                // give {A:[s1,s2], B:[s1]}.
                asrMap = new HashMap<>();
                //如果查询到信息
                if(!apiScopeRelationList.isEmpty()) {
                    //遍历
                    for (ApiScopeRelation item : apiScopeRelationList) {
                        //判断关联关系列表中是否存在该apiguid
                        if(asrMap.containsKey(item.getApiguid())) {
                            asrMap.get(item.getApiguid()).add(item.getScopeguid());
                        } else {
                            //如果不存在,new对象
                            Set<String> set = new HashSet<>();
                            //add该scopeguid
                            set.add(item.getScopeguid());
                            //把apiguid 和 set的映射关系放入map
                            asrMap.put(item.getApiguid(), set);
                        }
                    }
                }
                //查询user和app 的 scope关联关系
                List<String> userAppScopeList = dao.findList("select scopeguid from user_app_scope where loginid=?1 and appguid=?2",
                        String.class, loginId, clientId);
                // Holds the scopeguids the user granted to this app, in the same units as the
                // asrMap values, so the two sets can be compared directly.
                tokenScope = new HashSet<>();
                tokenScope.addAll(userAppScopeList);
            }
            //查询app已订阅的api
            List<String> asList = null;
            try{
                // Drops subscriptions whose applystatus is 1 or 3. A null applystatus counts as
                // subscribed.
                asList = dao.findList("select apiguid from api_subscribe where appguid=?1  and (applystatus not in(1,3) or applystatus is null)", String.class, appInfo.getRowguid());
            }catch(Exception e){
            	// If the error comes from a missing applystatus column, the query is retried with
            	// no status filter. Any other error is rethrown and ends the method.
            	log.debug(e.getMessage(),e);
            	//表中没有applystatus字段时不按状态过滤
            	if(e.getMessage() != null && e.getMessage().contains("Unknown column")){
            		asList = dao.findList("select apiguid from api_subscribe where appguid=?1", String.class, appInfo.getRowguid());
            	} else {
            		throw e;
            	}
            }
            
            for (ApiInfo api : infoList) {
                // Starts each API as denied. Only the branches below can allow it.
                boolean isAllowed = false;
                //所有属性的映射关系
                Map<String, Object> properties = new HashMap<String, Object>();
                //如果是公共服务
                if(Boolean.FALSE.equals(api.getUserAuth()) && Boolean.FALSE.equals(api.getClientAuth())) {
                    isAllowed = true;
                } else {//如果不是公共服务进行授权校验
                    //判断已订阅列表中是否存有该apiguid
                    if(asList.contains(api.getApiguid())) {
                        isAllowed = true;
                    }
                    //校验用户对该app的scope是否可以访问该api
                    if(StringUtil.isNotBlank(loginId) && api.getUserAuth() != null && api.getUserAuth()) {   
                        // An API with no scope relations is checked against an empty required set.
                        Set<String> interScope = new HashSet<>();
                        if(asrMap.containsKey(api.getApiguid())) {
                            interScope = asrMap.get(api.getApiguid());
                        }
                        if(!OAuth2Handler.checkOffLimitScope(interScope, tokenScope)) {
                            isAllowed = false;
                        } else {
                            isAllowed = true;
                        }
                    }
                }
                //如果允许
                if(isAllowed) {
                    // Uses the same property shape as the admin branch, which is what checkToken
                    // later reads back from the token.
                    properties.put("status", api.getStatus());
                    properties.put("uri",api.getApiRealUrl());
                    properties.put("stripuri",api.getStripuri());
                    String id = api.getApiId();
                    if(StringUtil.isBlank(id)) {
                        id = api.getApiguid();
                    }
                    apis.put(id, properties);
                }
            }
        } finally {
            dao.close();
        }
        log.debug("当前获取到的api列表为：" + JSONArray.toJSONString(apis));
        return apis;
    }

    /**
     * 重新校验token信息，校验请求权限接口和业务服务提供方之间的交互token
     * 1.首先判断token存不存在
     * 2.其次判断token信息是否有效
     * 3.判断该服务是否在已提供的服务列表里
     * @param token
     * @param tokenInfo
     * @param service
     * @throws OAuthProblemException
     */
    @Override
    public void checkToken(String token, TokenInfo tokenInfo, String service) throws OAuthProblemException {
        // The token itself is masked in the log, and only tokenInfo and service are printed.
        log.debug(">>> checkToken > params [token > {}, tokenInfo > {}, service > {}]", "******", tokenInfo, service);
        //判断token是否存在
        if(StringUtil.isBlank(token)) {
            OAuth2Handler.throwOauth2Exception("Missing authorization header", "缺失授权令牌，请按照如下格式放置在请求头中key = Authorization, value = Bearer {YOUR ACCESS TOKEN} 或 在请求路径后拼接参数access_token={YOUR ACCESS TOKEN}", 403);
        }
        //tokenInfo为空则token已过期
        if(tokenInfo == null) {
            OAuth2Handler.throwOauth2Exception("expired_token", "过期的Token", 403);
        }
        //移动端token被踢出的情况处理判断
        else if(SSOConfigEnvironment.MOBILE_SESSION_CONTROL && "mobile".equals(tokenInfo.getPlatform())
                && tokenInfo.getMobileKickout()) {
            if(log.isDebugEnabled()) {
                log.debug(">>> FrameServerManagerImpl.java >>>>检测到token已被踢出>>>tokenInfo : {}>>>>",tokenInfo);
            }
            OAuth2Handler.throwOauth2Exception("expired_token", "您的用户已经是无效的", 417);
        }
        //查询请求路径是否存在
        ApiInfo api = null;
        try {
            // Uses the throwing lookup rather than findApiInfoByUrl, so a database error gives
            // unauthorized_intercall instead of the request being treated as an unknown service.
            api = queryApiInfoByUrl(service);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            OAuth2Handler.throwOauth2Exception("unauthorized_intercall", "没有权限的接口调用");
            return;
        }
        //如果查询结果为空
        if(api == null) {
            // A service with no api_info row passes without any per-API check.
            return;
        }
        //如果token信息不为空
        if(tokenInfo != null) {
            //获取可用的APIS
            Map<String, Object> apis = tokenInfo.getApis();
            boolean isAllowed = false;
            if(apis != null && apis.size() > 0) {
                //遍历可用接口
                for (Map.Entry<String, Object> entry : apis.entrySet()) {
                    //获取单个属性
                    Map<String, Object> properties = (Map<String, Object>) entry.getValue();
                    //获取uri地址
                    String uri = properties.get("uri").toString();
                    //判断是否去除URI
                    Boolean stripuri = false;
                    //为空时默认去除URI
                    if(properties.get("stripuri") == null) {
                        // A missing stripuri entry means prefix matching, the same as an explicit
                        // true.
                        stripuri = true;
                    } else {
                        stripuri = Boolean.parseBoolean(properties.get("stripuri").toString());
                    }
                    
                    boolean isExists = false;
                    
                    if(stripuri) {
                        PatternMatcher pathMatcher = new AntPathMatcher();
                        isExists = pathMatcher.matches(uri + "/**", service);
                    } else {
                        // Without stripuri, only an exact string match counts.
                        isExists = service.equals(uri);
                    }
                    if(isExists) {
                        // The first matching entry decides the outcome: a status that does not
                        // parse to true raises unenabled_api, and otherwise the loop stops with
                        // the call allowed.
                        if(!Boolean.parseBoolean(properties.get("status").toString())) {
                            OAuth2Handler.throwOauth2Exception("unenabled_api", "服务还未发布");
                        } else {
                            isAllowed = true;
                            break;
                        }
                    }
                }
            }
            //判断是否允许访问该接口
            if(!isAllowed) {
                // The error code comes from the API row found for the URL: userauth TRUE gives
                // unauthorized_intercall, and FALSE or null gives unsubscribed_api.
                if(Boolean.TRUE.equals(api.getUserAuth())) {
                    OAuth2Handler.throwOauth2Exception("unauthorized_intercall", "没有权限的接口调用");
                } else {
                    OAuth2Handler.throwOauth2Exception("unsubscribed_api", "无法调用未订阅的API");
                }
            }
        }
    }

    /**
     * 通过请求路径在表中获取这个请求地址的基础信息
     * @param requestURL
     * @return
     */
    private ApiInfo findApiInfoByUrl(String requestURL) {
        // Turns any lookup failure into a logged null, so callers cannot tell "not registered"
        // from "query failed".
        try {
            return queryApiInfoByUrl(requestURL);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return null;
    }

    /**
     * 通过请求路径在表中获取这个请求地址的基础信息，查询出错时抛出异常
     * @param requestURL
     * @return
     */
    private ApiInfo queryApiInfoByUrl(String requestURL) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("FrameServerManagerImpl -- requestURL-->" + requestURL);
        }
        ICommonDao dao = CommonDao.getInstance();
        ApiInfo info = null;
        try {
            // Paths that do not start with "http" are matched exactly against urlpattern. Full
            // URLs are matched against apirealurl.
            if(!requestURL.startsWith("http") && !requestURL.startsWith("https")) {
                // Only userauth and clientauth are selected, so other fields of the returned
                // ApiInfo are not filled from this query.
                info = dao.find("select userauth,clientauth from api_info where urlpattern = ?", ApiInfo.class, requestURL);
            } else {
                info = dao.find("select userauth,clientauth from api_info where apirealurl = ?", ApiInfo.class, requestURL);
                // When there is no exact match, the URL is shortened step by step by
                // CommonUtils.handleRequestUrl until it returns null, and each shorter form is
                // tried in turn.
                if(info == null){
                    String url = requestURL;
                    //逐级截短请求地址，直到找到允许去除URI的服务
                    while((url = CommonUtils.handleRequestUrl(url)) != null){
                        if (log.isDebugEnabled()) {
                            log.debug("FrameServerManagerImpl -- requestURL-->" + url);
                        }
                        info = dao.find("select userauth,clientauth,stripuri from api_info where apirealurl = ?", ApiInfo.class, url);
                        // A shorter URL counts only if its row has stripuri true. Otherwise info
                        // is reset to null, so a non-stripping prefix row never matches a longer
                        // request.
                        if(info != null && info.getStripuri()) {
                            break;
                        }
                        info = null;
                    }
                }
            }
        } finally {
            dao.close();
        }
        if (log.isDebugEnabled()) {
            log.debug("FrameServerManagerImpl -- findRequestUrl -->" + (info == null ? "未找到" : info.getApiRealUrl()));
        }
        return info;
    }
}
