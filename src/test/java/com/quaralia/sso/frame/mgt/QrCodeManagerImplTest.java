/*
 * Tests the QR code service that ContextBeanFactory supplies, against frame_qrcode and frame_user,
 * both emptied before each test. sql opens and closes a CommonDao for each statement. Codes are
 * inserted, read by code and status, updated through the map a read returns, and deleted by scan
 * time.
 */
package com.quaralia.sso.frame.mgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.authenticator.factory.ContextBeanFactory;
import com.quaralia.authenticator.mgt.IQrCodeService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.sso.frame.domain.QrCode;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QrCodeManagerImplTest
{
    private final IQrCodeService codes = ContextBeanFactory.getInstance().getOpenIQrCodeServiceResolver();

    /**
     * Truncated to whole seconds (12345 ms gives 12000), so a scan time stored without
     * milliseconds still counts as at or after it.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;

    @BeforeEach
    void setUp() {
        sql("delete from frame_qrcode");
        sql("delete from frame_user");
    }

    private static void sql(String sql, Object... args) {
        ICommonDao dao = CommonDao.getInstance();
        try {
            dao.execute(sql, args);
        }
        finally {
            dao.close();
        }
    }

    @Test
    void storesACodeThatIsScannedLater() {
        codes.insertQrCode("c1");
        Map<String, Object> code = codes.getQrCode("c1", 0);
        // A new code starts with an empty token and status 0, and its scan time is stamped on
        // insert.
        assertEquals("", code.get("token"));
        Date scanned = ((QrCode) code).getScanTime();
        assertTrue(scanned.getTime() >= now && scanned.getTime() <= System.currentTimeMillis());
        code.put("status", 1);
        code.put("token", "tok");
        // The map is the QrCode read above, so updateQrCode writes status 1 and token tok back to
        // code c1; a status-0 lookup then finds nothing.
        codes.updateQrCode(code);
        assertEquals("tok", codes.getQrCode("c1", 1).get("token"));
        assertTrue(codes.isExistedQrCode("c1", 1));
        assertNull(codes.getQrCode("c1", 0));
        assertFalse(codes.isExistedQrCode("c1", 0));
        QrCode read = (QrCode) codes.getQrCodeByCode("c1");
        assertEquals(1, read.getStatus());
        // The update leaves the scan time unchanged.
        assertEquals(scanned, read.getScanTime());
        sql("insert into frame_user(userguid, loginid, displayname) values (?, ?, ?), (?, ?, ?)", "g1", "u1", "One",
                "g2", "u2", "Two");
        assertEquals("g2", codes.getFrameUser("u2").get("userguid"));
    }

    @Test
    void deletesCodesScannedAtOrBeforeTheTime() {
        sql("insert into frame_qrcode(rowguid, code, status, scantime) values (?, ?, 0, ?), (?, ?, 0, ?), (?, ?, 0, ?)",
                "r1", "old", new Date(now - 10000), "r2", "at", new Date(now), "r3", "new", new Date(now + 10000));
        // Rows scanned at or before the given time go, including the one exactly at it; a null
        // time then deletes the rest.
        codes.delTimeOutCode(new Date(now));
        assertNull(codes.getQrCodeByCode("old"));
        assertNull(codes.getQrCodeByCode("at"));
        assertNotNull(codes.getQrCodeByCode("new"));
        codes.delTimeOutCode(null);
        assertNull(codes.getQrCodeByCode("new"));
    }
}
