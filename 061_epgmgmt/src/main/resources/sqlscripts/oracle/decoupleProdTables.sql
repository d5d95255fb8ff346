-- master production tables (PostgreSQL): reference checks off while a provider's rows are
-- deleted and written back
ALTER TABLE STATION DISABLE TRIGGER ALL;
ALTER TABLE PROGRAM DISABLE TRIGGER ALL;
ALTER TABLE SCHEDULE DISABLE TRIGGER ALL
