// Stand-in for the SSO server's IQrCodeService: the QR codes of QR-code logins.
package com.quaralia.authenticator.mgt;

import java.util.Date;
import java.util.Map;

public interface IQrCodeService
{
    Map<String, Object> getQrCode(String code, Integer status);

    void insertQrCode(String code);

    void updateQrCode(Object qrcode);

    Map<String, Object> getQrCodeByCode(String code);

    void delTimeOutCode(Date resulttime);

    boolean isExistedQrCode(String code, Integer status);

    Map<String, Object> getFrameUser(String loginid);
}
