-- Tables that only the stand-ins read (MariaDB): the platform's system parameters and tenants.

CREATE TABLE IF NOT EXISTS frame_config (
    configname VARCHAR(100) NOT NULL PRIMARY KEY,
    configvalue TEXT,
    tag VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS frame_lessee (
    lesseesysname VARCHAR(100) NOT NULL PRIMARY KEY,
    status INT
);
