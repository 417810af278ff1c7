-- The project's tables (MariaDB). Safe to load again: existing tables are kept.

CREATE TABLE IF NOT EXISTS frame_user (
    userguid VARCHAR(50) NOT NULL PRIMARY KEY,
    ouguid VARCHAR(50),
    loginid VARCHAR(100),
    password VARCHAR(200),
    displayname VARCHAR(100),
    isenabled INT,
    title VARCHAR(100),
    leaderguid VARCHAR(50),
    ordernumber INT,
    telephoneoffice VARCHAR(50),
    mobile VARCHAR(50),
    email VARCHAR(100),
    description VARCHAR(500),
    telephonehome VARCHAR(50),
    fax VARCHAR(50),
    allowuseemail INT,
    sex VARCHAR(10),
    oucodelevel VARCHAR(500),
    updatetime DATETIME,
    firstname VARCHAR(50),
    middlename VARCHAR(50),
    lastname VARCHAR(50),
    timezone VARCHAR(50),
    prelang VARCHAR(50),
    adloginid VARCHAR(100),
    updatepwd DATETIME,
    md5id VARCHAR(50),
    issyncthirdparty INT,
    framemj INT,
    openid VARCHAR(100),
    welinkid VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS frame_user_extendinfo (
    userguid VARCHAR(50) NOT NULL PRIMARY KEY,
    birthday DATETIME,
    qqnumber VARCHAR(50),
    msnnumber VARCHAR(50),
    piccontent BLOB,
    piccontenttype VARCHAR(50),
    postaladdress VARCHAR(200),
    postalcode VARCHAR(20),
    identitycardnum VARCHAR(50),
    isdisable INT,
    ntx_extnumber VARCHAR(50),
    ntx_password VARCHAR(100),
    epassrnd VARCHAR(100),
    epassserial VARCHAR(100),
    epassguid VARCHAR(50),
    epasspwd VARCHAR(100),
    ad_account VARCHAR(100),
    usbkey VARCHAR(200),
    shortmobile VARCHAR(50),
    loginip VARCHAR(50),
    carnum VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS frame_onetime_pwd (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    loginid VARCHAR(100),
    efftime DATETIME,
    onetimepassword VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS frame_qrcode (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    code VARCHAR(100),
    token VARCHAR(200),
    status INT,
    scantime DATETIME
);

CREATE TABLE IF NOT EXISTS frame_login_statistics (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    loginid VARCHAR(100),
    failnum INT,
    successnum INT,
    lastlogintime DATETIME,
    lastfreqrecordtime DATETIME,
    platform VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS frame_login_lockinfo (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    lockedloginid VARCHAR(100),
    lockeduserguid VARCHAR(50),
    lockedtime DATETIME,
    clearlockedtime DATETIME,
    ishandunlock VARCHAR(10),
    handunlocktime DATETIME,
    lockeditem VARCHAR(10),
    platform VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS frame_ip_lockinfo (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    clientip VARCHAR(100),
    ipmanagertype VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS frame_login_log (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    loginid VARCHAR(100),
    userguid VARCHAR(50),
    clientip VARCHAR(100),
    errordescription VARCHAR(2000),
    accesstime DATETIME,
    platform VARCHAR(50),
    loginstate VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS sso_token_info (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    keystr VARCHAR(500),
    clientid VARCHAR(100),
    principal VARCHAR(100),
    userguid VARCHAR(50),
    sessionid VARCHAR(200),
    exin BIGINT,
    createtime DATETIME(3),
    scope VARCHAR(2000),
    refreshtoken VARCHAR(500),
    apis TEXT,
    platform VARCHAR(50),
    tokentype VARCHAR(50),
    mobilekickout TINYINT(1) NOT NULL DEFAULT 0,
    exinfo TEXT
);

CREATE TABLE IF NOT EXISTS app_info (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    appkey VARCHAR(100),
    appname VARCHAR(100),
    appsecret VARCHAR(500),
    callbackurl VARCHAR(2000),
    redirectintraneturl VARCHAR(2000),
    mobilepageurl VARCHAR(2000),
    appdesc VARCHAR(2000)
);

CREATE TABLE IF NOT EXISTS app_param (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    appguid VARCHAR(100),
    paramname VARCHAR(100),
    paramvalue TEXT
);

CREATE TABLE IF NOT EXISTS api_info (
    apiguid VARCHAR(50) NOT NULL PRIMARY KEY,
    api_id VARCHAR(100),
    urlpattern VARCHAR(500),
    apirealurl VARCHAR(500),
    status TINYINT(1) NOT NULL DEFAULT 0,
    userauth TINYINT(1) NOT NULL DEFAULT 0,
    clientauth TINYINT(1) NOT NULL DEFAULT 0,
    stripuri TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS api_scope (
    scopeguid VARCHAR(50) NOT NULL PRIMARY KEY,
    scopekey VARCHAR(100),
    scopename VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS api_scope_relation (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    apiguid VARCHAR(50),
    scopeguid VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS user_app_scope (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    loginid VARCHAR(100),
    appguid VARCHAR(100),
    scopeguid VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS api_subscribe (
    rowguid VARCHAR(50) NOT NULL PRIMARY KEY,
    appguid VARCHAR(50),
    apiguid VARCHAR(50),
    applystatus INT
);
