-- The table the prepack cache map stores (HazelCastMapStore) write through to, in the workflow database.
-- type: CacheType (1 title delete task, 2 workflow lock, 3 common property, 4 MediaFirst ingest, 5 Fabrix delete task)
CREATE SCHEMA IF NOT EXISTS wfs;
CREATE TABLE IF NOT EXISTS wfs.Distributed_CacheInfo (
    key   VARCHAR(512) NOT NULL,
    type  INTEGER      NOT NULL,
    value TEXT,
    PRIMARY KEY (key, type)
);
