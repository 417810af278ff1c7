/*
 * Answers client-registration questions for single sign-on by reading the APP_INFO row keyed by
 * appkey: whether a client exists, whether a supplied secret matches, which callback addresses it
 * may use, and its display name. Each lookup opens its own DAO, logs database errors instead of
 * throwing, and closes the DAO in a finally block, so a failed lookup reads the same as an unknown
 * client. Callback checks use a prefix match that only accepts a boundary at '/', '?' or '#'.
 * Open-platform settings come from the system configuration service rather than from APP_INFO.
 */
package com.quaralia.sso.frame.mgt;

import com.quaralia.authenticator.asutils.SSOWebUtils;
import com.quaralia.authenticator.datamgt.IClientManager;
import com.quaralia.authenticator.log.SSOLogCode;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.log.LogUtil;
import com.quaralia.core.utils.security.DataEncryptionUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.systemparameters.api.IConfigServiceInternal;
import com.quaralia.frame.service.metadata.systemparameters.entity.FrameConfig;
import com.quaralia.sso.frame.domain.AppInfo;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 权限数据管理
 *
 */
public class FrameClientManagerImpl implements IClientManager
{
    private static Logger log = LogUtil.getSLF4JLog(SSOLogCode.getInstance().getFlagName());

    @Override
    public boolean checkClientId(String id) {
        ICommonDao dao = CommonDao.getInstance();
        AppInfo info = null;

        try
        {
            info = dao.find("select * from APP_INFO where appkey = ?", AppInfo.class, new Object[] { id });
            if (info == null) {
                log.error(SSOLogCode.getInstance().getMsg("E100001", id));
            }
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }

        // info stays null both when the row is missing and when the query threw, so both cases
        // report false.
        if (info != null) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean checkClientSecret(String id, String secret) {
        ICommonDao dao = CommonDao.getInstance();
        AppInfo info = null;

        try
        {
            info = dao.find("select * from APP_INFO where appkey = ?", AppInfo.class, new Object[] { id });
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }

        boolean result = false;
        if (info != null) {
            DataEncryptionUtil reversible = DataEncryptionUtil.getInstanceReversible();
            String decryptAppsecret = info.getAppsecret();
            // The stored secret is decrypted only when it is stored in encrypted form and the
            // caller's secret is not. When both are encrypted, or only the caller's is, the two
            // values are compared exactly as given.
            if (reversible.isUseEncrypt(decryptAppsecret) && !reversible.isUseEncrypt(secret)) {
                decryptAppsecret = reversible.decryption(decryptAppsecret, false);
            }
            // Exact, case-sensitive comparison. An app with no stored secret never matches.
            if (decryptAppsecret != null && decryptAppsecret.equals(secret)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String getDefaultCallBackUrl(String id) {
        ICommonDao dao = CommonDao.getInstance();
        AppInfo info = null;

        try
        {
            info = dao.find("select * from APP_INFO where appkey = ?", AppInfo.class, new Object[] { id });
            if (info == null) {
                return null;
            }

            return info.getCallbackurl();
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
        finally {
            dao.close();
        }

    }

    @Override
    public boolean isAllowedCallBackUrl(String callBackUrl, String clientid) {
        ICommonDao dao = CommonDao.getInstance();
        AppInfo info = null;
        boolean isAllowed = false;
        // A blank callback is rejected before any database query is made.
        if (StringUtil.isBlank(callBackUrl)) {
            return isAllowed;
        }

        try
        {
            // The callback is URL-decoded once as UTF-8 before matching, so host%2Fapp compares as
            // host/app. A malformed encoding throws, is logged, and leaves the result false.
            callBackUrl = URLDecoder.decode(callBackUrl, "utf-8");
            info = dao.find("select * from APP_INFO where appkey = ?", AppInfo.class, new Object[] { clientid });
            if (info != null) {
                if (info.getCallbackurl() != null) {
                    // The registered callback column holds comma-separated entries. Each entry
                    // passes through SSOWebUtils.cutSuffixSlash and is tried in order until one
                    // matches.
                    String[] callBackUrls = info.getCallbackurl().split(",");
                    for (String item : callBackUrls) {
                        item = SSOWebUtils.cutSuffixSlash(item);
                        if (matchesCallBackUrl(callBackUrl, item)) {
                            isAllowed = true;
                            break;
                        }
                    }
                }
                // Intranet redirect addresses are consulted only if no registered callback
                // matched, and mobile page addresses only after both of these lists fail.
                if (!isAllowed) {
                    if (StringUtil.isNotBlank(info.getRedirectIntranetUrl())) {
                        String[] callBackUrls = info.getRedirectIntranetUrl().split(",");
                        for (String item : callBackUrls) {
                            item = SSOWebUtils.cutSuffixSlash(item);
                            if (matchesCallBackUrl(callBackUrl, item)) {
                                isAllowed = true;
                                break;
                            }
                        }
                    }
                }
                // 移动端回调地址
                if (!isAllowed) {
                    if (StringUtil.isNotBlank(info.getMobilePageUrl())) {
                        String[] callBackUrls = info.getMobilePageUrl().split(",");
                        for (String item : callBackUrls) {
                            item = SSOWebUtils.cutSuffixSlash(item);
                            if (matchesCallBackUrl(callBackUrl, item)) {
                                isAllowed = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }

        // Denials are logged with E100002 and the registered callbacks when the client row was
        // found, otherwise with E100001. A query exception also ends up here as a denial.
        if (!isAllowed) {
            if (info != null) {
                log.error(SSOLogCode.getInstance().getMsg("E100002", callBackUrl, info.getCallbackurl()));
            }
            else {
                log.error(SSOLogCode.getInstance().getMsg("E100001", clientid, callBackUrl));
            }
        }

        return isAllowed;
    }

    /**
     * Accepts callBackUrl when it starts with item and the prefix ends on a URL boundary. That
     * holds when the lengths are equal, when item itself ends in '/', '?' or '#', or when the next
     * character of callBackUrl is one of those. With item host/app, both host/app/x and
     * host/app?x=1 match, but host/application does not. A blank item never matches.
     */
    private static boolean matchesCallBackUrl(String callBackUrl, String item) {
        if (StringUtil.isBlank(item) || !callBackUrl.startsWith(item)) {
            return false;
        }
        if (callBackUrl.length() == item.length()) {
            return true;
        }
        char last = item.charAt(item.length() - 1);
        if (last == '/' || last == '?' || last == '#') {
            return true;
        }
        char next = callBackUrl.charAt(item.length());
        return next == '/' || next == '?' || next == '#';
    }

    @Override
    public String exchangeClientName(String id) {
        ICommonDao dao = CommonDao.getInstance();
        AppInfo info = null;

        try
        {
            info = dao.find("select * from APP_INFO where appkey = ?", AppInfo.class, new Object[] { id });
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }
        // An unknown client or a failed lookup yields an empty string rather than null.
        return info == null ? "" : info.getAppname();
    }

    @Override
    public Map<String, String> getOpenPlatformConfig(String platform) {
        ICommonDao dao = CommonDao.getInstance();
        List<FrameConfig> configList = null;
        Map<String, String> result = new HashMap<>();
        try
        {
            IConfigServiceInternal configService = ContainerFactory.getContainInfo()
                    .getComponent(IConfigServiceInternal.class);
            // For the platform value "welink", the settings are a JSON object stored under a
            // single frame config key and parsed into the map. Any other platform collects every
            // config tagged with that name and skips blank values.
            if ("welink".equals(platform)) {
                String str = configService.getFrameConfigValue("huaweiappliactionjson");
                if (StringUtil.isNotBlank(str)) {
                    result = JsonUtil.jsonToMapString(str);
                }

            }
            else {
                configList = configService.listConfigByTag(platform);
                if (!configList.isEmpty()) {
                    for (FrameConfig config : configList) {
                        if (StringUtil.isNotBlank(config.getConfigValue())) {
                            result.put(config.getConfigName(), config.getConfigValue());
                        }
                    }
                }
            }

        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }

        // If an exception occurs, the map holds whatever was filled before the failure, possibly
        // nothing.
        return result;
    }
}
