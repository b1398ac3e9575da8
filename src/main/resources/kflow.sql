create table if not exists t_kf_instance (id bigint primary key, name varchar(100), appid varchar(50),
    isv varchar(50), version int, enabled char(1), data varchar);
create table if not exists t_kf_reference (id bigint primary key, kfid bigint, resourceid varchar(100),
    appid varchar(50), creator bigint, createtime timestamp, enabled char(1), scene varchar(100),
    desc varchar(255), triggertime varchar(20), event varchar(100));
create sequence if not exists t_kf_reference_seq;
