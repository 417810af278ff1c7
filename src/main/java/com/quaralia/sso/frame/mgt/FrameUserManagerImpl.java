/*
 * Resolves a login identity to a stored user for authentication and keeps one-time passwords and
 * openid bindings in the frame_user and frame_onetime_pwd tables. getAuthenticatingInfo first
 * handles a "loginid@tenant" principal when tenant mode is on: it checks the tenant, rewrites the
 * principal and sets the tenant context. It then picks a query by the identity's load type and
 * packs the found user, and any matching OTP row, into an AuthenticationMapInfo. Each method takes
 * its own DAO from CommonDao.getInstance() and closes it in finally. Apart from the authentication
 * exceptions passed on by getAuthenticatingInfo, errors are logged or printed and turned into
 * default return values.
 */
package com.quaralia.sso.frame.mgt;

import com.quaralia.authenticator.api.domain.request.OAuthRpcRequest;
import com.quaralia.authenticator.api.domain.response.OAuthRpcResponse;
import com.quaralia.authenticator.datamgt.IUserManager;
import com.quaralia.authenticator.factory.ContextBeanFactory;
import com.quaralia.authenticator.handler.checktoken.CheckTokenHandler;
import com.quaralia.authenticator.handler.checktoken.CheckTokenType;
import com.quaralia.authenticator.identity.AuthenticationMapInfo;
import com.quaralia.authenticator.identity.Authenticator;
import com.quaralia.authenticator.identity.Identity;
import com.quaralia.authenticator.mgt.IQrCodeService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.lessee.LesseeContextManager;
import com.quaralia.core.utils.log.LogUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.saas.lessee.api.ILesseeService;
import com.quaralia.frame.service.metadata.saas.lessee.entity.FrameLessee;
import com.quaralia.sso.frame.domain.FrameOneTimePwd;
import com.quaralia.sso.frame.domain.FrameUser;
import com.quaralia.sso.frame.domain.FrameUserExtendInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpSession;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.slf4j.Logger;

public class FrameUserManagerImpl implements IUserManager
{

    /**
     * Shared by the methods below; their data errors end here rather than reaching the caller, so
     * callers see only default results.
     */
    private static Logger log = LogUtil.getSLF4JLog(FrameUserManagerImpl.class);

    /**
     * Chooses the user lookup by the identity's load type. Returns an empty AuthenticationMapInfo
     * when no user matches, rethrows AuthenticationException, and logs any other exception and
     * returns null.
     */
    @Override
    public AuthenticationInfo getAuthenticatingInfo(Identity id) {
        // This runs before the try block, so any exception here, including the tenant refusals
        // below, reaches the caller directly and is neither logged nor followed by dao.close.
        String loginid = id.getPrincipal().toString();
        if(loginid.contains("@")) {
            // With tenant mode off, an "@" principal is only logged, and the whole string, "@"
            // included, is used as the loginid below.
            if(!ConfigUtil.isOpenTenantMode()) {
                log.error(">>>>>>> FrameUserService.java >>>>>请检查是否开启多租户模式！");
            } else {
                // Only the first two parts are read, so "a@b@c" logs in "a" under tenant "b", and
                // "a@" is refused as an unknown tenant.
                String[] information = loginid.split("@", -1);
                loginid = information[0];
                String tenantSysName = information[1];
                ILesseeService lesseeService = ContainerFactory.getContainInfo()
                        .getComponent(ILesseeService.class);
                FrameLessee frameLessee = lesseeService.findFrameLesseeByLesseeSysName(tenantSysName);
                // A missing or empty tenant record and any status other than 10 both end the login
                // with UnknownAccountException.
                if(frameLessee == null || frameLessee.isEmpty()) {
                    String message = "该租户不存在，请联系主平台管理员询问情况！";
                    throw new UnknownAccountException(message);
                }
                else if(frameLessee.getStatus() != 10) {
                    String message = "该租户已被停用，请联系主平台管理员询问情况！";
                    throw new UnknownAccountException(message);
                }
                // The principal is rewritten to the bare loginid, and the tenant context is set
                // before CommonDao.getInstance is called below.
                id.setPrincipal(loginid);
                LesseeContextManager.initContext(tenantSysName);
            }
        }
        // One DAO serves every branch and is closed in finally, on a normal return as well as on a
        // rethrow.
        ICommonDao dao = CommonDao.getInstance();
        String loadType = id.getLoadType();
        try {
            FrameUser user = null;
            FrameOneTimePwd otpinfo = null;
            // Load type "1" matches the principal against usbkey in frame_user_extendinfo; only
            // the first userguid found is used, and a blank one leaves user null.
            if ("1".equals(loadType))
            {
            	String sql = "select userguid from frame_user_extendinfo where usbkey = ?";
            	List<String> list = dao.findList(sql,String.class, loginid);
            	String userguid = "";
        		if(list!=null && !list.isEmpty()){
        			userguid = list.get(0);
        			if (StringUtil.isNotBlank(userguid))
        			{
        				user = dao.find("select * from frame_user where userguid = ?", FrameUser.class, userguid);
        			}
        		}
            }
            else if ("3".equals(loadType))// 扫码登录
            {
                // Load type "3" treats the principal as a QR code value and takes the user's
                // loginid from that code's token field; in tenant mode a "user@tenant" token is
                // split and its tenant context set, as for the principal above.
                IQrCodeService qrCodeService = ContextBeanFactory.getInstance().getOpenIQrCodeServiceResolver();
                Map<String, Object> qrCodeByCode = qrCodeService.getQrCodeByCode(loginid);
                String searchLoginid = qrCodeByCode.get( "token").toString();
                if(ConfigUtil.isOpenTenantMode() && searchLoginid.contains("@")) {
                    String[] information = searchLoginid.split("@");
                    searchLoginid = information[0];
                    String tenantSysName = information[1];
                    LesseeContextManager.initContext(tenantSysName);
                }
                user = dao.find("select * from frame_user where loginid = ?", FrameUser.class, searchLoginid);
            }
            else if ("0".equals(loadType) || "77".equals(loadType) || "66".equals(loadType) || "loginbyid".equals(loadType) || "55".equals(loadType) || "60".equals(loadType) || "500".equals(loadType))
            {
                user = dao.find("select * from frame_user where loginid = ?", FrameUser.class, loginid);
                // 可以用otp登录
                if(("77".equals(loadType)||"66".equals(loadType)) && (id.getExtvalue().get("otp")!=null))
                {
                    otpinfo=dao.find("select * from frame_onetime_pwd where loginid=? and onetimepassword=?",FrameOneTimePwd.class,loginid,id.getExtvalue().get("otp").replaceAll("\"",""));
                }
            }
            else if ("56".equals(loadType))// 通过id查询
            {
                // Load type "56" holds a userguid in the principal instead of a loginid.
                user = dao.find("select * from frame_user where userguid = ?", FrameUser.class, loginid);
            }
            else if ("30".equals(loadType) || "31".equals(loadType))// 手机号登录，手机号取自会话中的验证信息

            {
            	// For "30" and "31" the principal is ignored; the mobile number comes from the
            	// session's "verificationInfo" map, and without that map user stays null.
            	HttpSession session = Authenticator.getSession();
                @SuppressWarnings("unchecked")
            	Map<String,String> map = (Map<String, String>)  session.getAttribute("verificationInfo");
                if(map!=null){
                	String sql = "select * from frame_user where mobile = ?";
                    user = dao.find(sql, FrameUser.class, map.get("mobile"));
                }
            }
            else if ("32".equals(loadType))// 手机号登录
            {
                // Load type "32" uses the principal itself as the mobile number.
                String sql = "select * from frame_user where mobile = ?";
                user = dao.find(sql, FrameUser.class, loginid);
            }
            else if("40".equals(loadType)) // 身份证登录
            {
                // Load type "40" finds the extend-info row by identity card number, then loads the
                // user through that row's userguid.
                String sql = "select * from frame_user_extendinfo where identitycardnum = ?";
                FrameUserExtendInfo userExtendInfo = dao.find(sql, FrameUserExtendInfo.class, loginid);
                if (userExtendInfo != null)
                {
                    String userguid = userExtendInfo.getUserGuid();
                    user = dao.find("select * from frame_user where userguid = ?", FrameUser.class, userguid);
                }
            }
            else if ("777".equals(loadType))// 服务端自动登录授权
            {
                // 校验token，根据校验结果返回用户 loginId
                OAuthRpcRequest rpcRequest = OAuthRpcRequest.checkTokenRequest()
                        .token(loginid)
                        .checkType(CheckTokenType.DTO)
                        .buildRequest();
                // Load type "777" treats the principal as a token; only when CheckTokenHandler
                // reports success is a user loaded, by the loginid it returns.
                OAuthRpcResponse rpcResponse = (new CheckTokenHandler()).doHandlerInternal(rpcRequest);
                if(log.isDebugEnabled()) {
                    log.debug(">>>>>>> FrameUserService.java >>>>> 777(服务端自动登录授权，token验证) >>>>>>>>token:{}>>>>> rpcResponse : {} >>> ",loginid,rpcResponse.success());
                }
                // This map replaces the identity's extra values, holding "clientid" on success or
                // "oauth2_errormsg" on failure, so any earlier entries such as "otp" are dropped.
                Map<String, String> map = new HashMap<>();
                if(rpcResponse.success()){
                    if(log.isDebugEnabled()) {
                        log.debug(">>>>>>> FrameUserService.java >>>>> 777(服务端自动登录授权，token验证)  >>>>> LoginId : {} >>>ClientId : {} >>> ",rpcResponse.getLoginId(),rpcResponse.getClientId()   );
                    }
                    user = dao.find("select * from frame_user where loginid = ?", FrameUser.class, rpcResponse.getLoginId());
                    // A valid token whose loginid has no row is only logged; user stays null.
                    if (user == null) {
                        log.error(">>>>>>> FrameUserService.java >>>>> 777(服务端自动登录授权，token验证)  >>>>> user is null >>>");
                    }
                    map.put("clientid",rpcResponse.getClientId());
                }else{
                    map.put("oauth2_errormsg", rpcResponse.getErrorDescription());
                    log.error(">>>>>>> FrameUserService.java >>>>> 777(服务端自动登录授权，token验证)  >>>>> Error : {} >>>ErrorMsg : {} >>>code : {} >>>", rpcResponse.getError(), rpcResponse.getErrorDescription(), rpcResponse.getCode());
                }
                id.setExtvalue(map);
            }
            else  // 通过loginid登录的

            {
                // Any other load type, null included, since "x".equals(null) is false, falls back
                // to the loginid lookup.
                user = dao.find("select * from frame_user where loginid = ?", FrameUser.class, loginid);
            }
            // The OTP check above runs whether or not a user was found, so an OTP row can be
            // attached even to the instance that carries no user.
            AuthenticationMapInfo authenticationInfo = new AuthenticationMapInfo();
            if (user != null)
            {
                authenticationInfo = new AuthenticationMapInfo(user.getLoginId(), user.getPassword(), id.getName());
                // The full user row travels with the result under "frameuser" for later steps to
                // read.
                authenticationInfo.put("frameuser", user);
            }
            if(otpinfo!=null)
            {
                authenticationInfo.put("otpinfo", otpinfo);
            }
            return authenticationInfo;
        }
        catch (Exception e) {
            // 认证异常需抛给外层处理
            if(e instanceof AuthenticationException)
            {
                throw e;
            }
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }
        return null;
    }

    /**
     * Each call inserts a row with a fresh random rowguid, so binding the same loginid and otp
     * twice stores two rows; an insert failure is only logged.
     */
    @Override
    public void bindOneTimePassword(String loginid, String otp, Date efftime) {
        ICommonDao dao = CommonDao.getInstance();
        try {
            String sql = "insert into frame_onetime_pwd(rowguid,loginid,efftime,onetimepassword) values (?,?,?,?)";
            String rowguid = UUID.randomUUID().toString();
            dao.execute(sql, rowguid, loginid, efftime, otp);
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }
    }

    /**
     * Removes every row for that loginid and otp pair, duplicates included; an unknown pair
     * deletes nothing and raises nothing.
     */
    @Override
    public void delOneTimePassword(String loginid, String otp) {
        ICommonDao dao = CommonDao.getInstance();
        try {
            String sql = "delete from frame_onetime_pwd where loginid=? and onetimepassword=?";
            dao.execute(sql, loginid, otp);
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }
    }

    /**
     * Gives true only when some frame_user row holds this openid; a query error is logged and
     * reported as false, the same as no match.
     */
    @Override
    public Boolean isBindUser(String openid) {
        Boolean isExist = false;
        ICommonDao dao = CommonDao.getInstance();
        try {
            String sql = "select * from frame_user where openid=?";
            FrameUser user = dao.find(sql, FrameUser.class, openid);
            if (user != null) {
                isExist = true;
            }
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }

        return isExist;
    }

    /**
     * Sets openid on the row with this loginid; an unknown loginid updates no row and nothing
     * signals it.
     */
    @Override
    public void bindFrameUserByopenid(String loginid, String openid) {
        ICommonDao dao = CommonDao.getInstance();
        try {
            String sql = "update frame_user set openid = ? where loginid = ?";
            dao.execute(sql, openid, loginid);
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }
    }

    /**
     * The initial "" is kept only when the query throws; otherwise whatever dao.find returns is
     * passed back as is.
     */
    @Override
    public String findLoginIdByopenid(String openid) {
        ICommonDao dao = CommonDao.getInstance();
        String loginid = "";
        try {
            String sql = "select loginid from frame_user where openid = ?";
            loginid = dao.find(sql, String.class, openid);
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }

        return loginid;
    }

    /**
     * The same lookup keyed on welinkid; errors here go to standard error through printStackTrace
     * instead of the logger.
     */
    public String findLoginIdBywelinkid(String welinkid) {
        ICommonDao dao = CommonDao.getInstance();
        String loginid = "";
        try {
            String sql = "select loginid from frame_user where welinkid = ?";
            loginid = dao.find(sql, String.class, welinkid);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dao.close();
        }

        return loginid;
    }

    /**
     * A missing user gives false; a found user is invalid only when isEnabled is exactly 0, so
     * null or any other value counts as valid, and a query error leaves the default true.
     */
    @Override
    public boolean checkUserByLoginid(String loginid) {
        boolean isValid = true;
        ICommonDao dao = CommonDao.getInstance();
        try {
            FrameUser user = dao.find("select * from frame_user where loginid = ?", FrameUser.class, loginid);
            if(user == null) {
                return false;
            }
            if(user.getIsEnabled() != null && user.getIsEnabled() == 0) {
                isValid = false;
            }
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }
        return isValid;
    }
    /**
     * True only when the user's openid column is non-blank; a missing user, a blank openid and a
     * query error all give false.
     */
    @Override
    public Boolean isBindOpenid(String loginid) {
        Boolean isExist = false;
        ICommonDao dao = CommonDao.getInstance();
        try {
            String sql = "select openid from frame_user where loginid=?";
            String openid = dao.find(sql, String.class, loginid);
            if (StringUtil.isNotBlank(openid)) {
                isExist = true;
            }
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }

        return isExist;
    }
}
