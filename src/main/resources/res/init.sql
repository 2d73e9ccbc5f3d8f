-- Startdaten, einmal geladen, wenn dbuser nach der Schemaprüfung leer ist.
-- Die IDs werden erzeugt, darum werden Zeilen über ihren Namen gefunden.

-- Standard: der Benutzer vor dem Einloggen, ohne Rechte
insert into dbuser (Name, Description) values ('Standard', 'Benutzer vor dem Einloggen');
insert into dbuser (Name, Description, ManagerUser, ManagerPassword) values ('Admin', 'Administrator', 'admin', 'admin');

-- (values ...) gibt CHAR in der Länge des längsten Namens, darum trim
insert into dbuserpara (Name, DBUserID, ValueInt)
  select trim(r.n), u.DBUserID, 1 from dbuser u, (values ('Motors'), ('Text'), ('Benutzer'), ('System'), ('Derby')) as r(n)
  where u.Name = 'Admin';

insert into dbmotortype (Name, Description, Type) values ('Standard', 'Standard', 0);
insert into dbmotortype (Name, Description, Type) values ('BHL', 'BHL', 1);

insert into dbmotormodel (Name, Description, Model, DBMotorTypeID)
  select 'BHL 1', 'BHL 1', 1, DBMotorTypeID from dbmotortype where Name = 'BHL';
insert into dbmotormodel (Name, Description, Model, DBMotorTypeID)
  select 'BHL 2', 'BHL 2', 2, DBMotorTypeID from dbmotortype where Name = 'BHL';

insert into dbmotorpara (Name, DBMotorModelID, ValueInt)
  select 'Modus', DBMotorModelID, 1 from dbmotormodel where Name in ('BHL 1', 'BHL 2');

-- die Register aus MotorPara.txt, die beide Modelle lesen
insert into dbmotorpararegister (Name, DBMotorModelID, Active)
  select trim(r.n), m.DBMotorModelID, 1 from dbmotormodel m,
  (values ('SOFTWARE_VERSION'), ('SERIAL'), ('DEVICE'), ('PLATINE'), ('MOTOR_TYP'), ('MOTOR_MODEL'), ('CTRL_MODUS')) as r(n)
  where m.Name in ('BHL 1', 'BHL 2');

insert into dbusermotormodelrel (Name, DBUserID, DBMotorTypeID, DBMotorModelID)
  select 'Admin ' || m.Name, u.DBUserID, m.DBMotorTypeID, m.DBMotorModelID from dbuser u, dbmotormodel m
  where u.Name = 'Admin' and m.Name in ('BHL 1', 'BHL 2');
