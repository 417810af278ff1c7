/*
 * Reads and writes frame_qrcode rows for QR-code login, plus one lookup in frame_user.
 * insertQrCode starts a code with status 0, an empty token and the current time as scan time;
 * later calls find it by code alone or by code and status, update it, or delete it by scan time.
 * Each method takes a fresh DAO from CommonDao.getInstance() for its single query.
 */
package com.quaralia.sso.frame.mgt;

import com.quaralia.authenticator.mgt.IQrCodeService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.sso.frame.domain.FrameUser;
import com.quaralia.sso.frame.domain.QrCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QrCodeManagerImpl implements IQrCodeService
{

    @Override
    public Map<String, Object> getQrCode(String code, Integer status) {
        ICommonDao dao = CommonDao.getInstance();
        return dao.find("select * from frame_qrcode where code=? and status=?", QrCode.class, code, status);
    }

    @Override
    public void insertQrCode(String code) {
        ICommonDao dao = CommonDao.getInstance();
        QrCode qrcode = new QrCode();
        qrcode.setRowGuid(UUID.randomUUID().toString());
        qrcode.setCode(code);
        qrcode.setToken("");
        qrcode.setStatus(0);// 设置初始二维状态status为0
        qrcode.setScanTime(new Date());// 设置扫码时间为当前时间

        dao.insert(qrcode);
    }

    @Override
    public void updateQrCode(Object qrcode) {
        ICommonDao dao = CommonDao.getInstance();
        // Passing the argument through JSON lets callers hand in any object, such as a map; only
        // fields that map onto QrCode reach the update.
        String json = JsonUtil.objectToJson(qrcode);
        QrCode code = JsonUtil.jsonToObject(json, QrCode.class);

        dao.update(code);
    }

    @Override
    public QrCode getQrCodeByCode(String code) {
        ICommonDao dao = CommonDao.getInstance();
        return dao.find("select * from frame_qrcode where code=? ", QrCode.class, code);
    }

    @Override
    public void delTimeOutCode(Date resulttime) {
        ICommonDao dao = CommonDao.getInstance();
        // "where 1=1" lets the optional condition be appended with "and"; a null resulttime
        // deletes every row, otherwise only rows scanned at or before that time.
        String sql = "delete from frame_qrcode where 1=1";
        List<Object> params = new ArrayList<>();
        if(resulttime != null) {
            sql += " and scantime <= ?";
            params.add(resulttime);
        }
        dao.execute(sql, params.toArray());
    }

    @Override
    public boolean isExistedQrCode(String code, Integer status) {
        ICommonDao dao = CommonDao.getInstance();
        QrCode qrCode = dao.find("select * from frame_qrcode where code=? and status=?", QrCode.class, code, status);
        if(qrCode != null) {
            return true;
        }
        return false;
    }

    @Override
    public Map<String, Object> getFrameUser(String loginid) {
        ICommonDao dao = CommonDao.getInstance();
        String sql = "select * from frame_user where loginid = ?";
        return dao.find(sql, FrameUser.class, loginid);
    }
}
