create table if not exists tenant (id varchar(64) primary key, domain varchar(255));
create table if not exists base_app (app_id varchar(64) primary key, app_key varchar(64), app_secret varchar(128),
  status int default 0, redirect_uri varchar(255));
create table if not exists base_account (account_id varchar(64) primary key, tenantID varchar(64), dingTalkId varchar(64));
