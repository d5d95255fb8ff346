-- the merge rewrites the memory production tables table by table: no reference checks meanwhile
SET REFERENTIAL_INTEGRITY FALSE
