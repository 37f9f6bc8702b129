-- The bundled mountain database: sqlite3 src/main/assets/1.mp3 < src/main/sql/mountains.sql (the asset name is the version).
-- Coordinates in degrees; Height = altitude of the top in m; Length in m; Middle = the top (end of the track);
-- Intermediates = the track in the format of Mountain.decodePolyline (lat, lon in 1e-5 degrees, altitude in cm, as deltas).
CREATE TABLE Version (VersionNr INTEGER);
CREATE TABLE Country (Id INTEGER PRIMARY KEY, Name TEXT, Middle_lat REAL, Middle_lon REAL, Nr_mountains INTEGER);
CREATE TABLE Mountain (Id INTEGER PRIMARY KEY, Height INTEGER, Name TEXT, Length REAL, Middle_lat REAL, Middle_lon REAL, Intermediates TEXT, ColorCode INTEGER, lowerleft_lat REAL, lowerleft_lon REAL, upperright_lat REAL, upperright_lon REAL, CountryCode INTEGER);
INSERT INTO Version (VersionNr) VALUES (1);
INSERT INTO Country VALUES (31, 'Netherlands', 52.1326, 5.2913, 2);
INSERT INTO Country VALUES (33, 'France', 46.2276, 2.2137, 3);
INSERT INTO Mountain VALUES (1, 936, 'Montée de la Garde', 2431.8, 45.08600, 6.06500, 'tvaqDYazeFVzbJ\G}RrtMh@uU|hMxFhMV~HlE`IjmKxFaL~nKxFiStbLlEqWzsJzGeLbaHnGmL``HlEYO|cK\Gi@t}H', 4, 45.07500, 6.04800, 45.08600, 6.06500, 33);
INSERT INTO Mountain VALUES (2, 1139, 'Col de Villard', 3318.3, 45.09500, 6.09500, 'lubqDYidbFVqgMpMmNrkMhNuH`wJtOlNbhKpMuOjaKpMiVfkMpM`CruJpMuHrVMpMuHj|KlH`Cf{HlHqWprJhKiMhuK', 3, 45.07000, 6.08000, 45.09500, 6.09500, 33);
INSERT INTO Mountain VALUES (3, 941, 'Côte de la Paute', 3095.6, 45.03800, 6.06500, 'lz~rDip~eFfgxJeF}R``JaA}RV~KaDqWV|Hi@}R|{HiKuHtmKeF}R`cJiKqWj}KeF}Rd~HiKqWV~HeFqWnbKeFqWjpK', 2, 45.03800, 6.03000, 45.05000, 6.06500, 33);
INSERT INTO Mountain VALUES (4, 147, 'Cauberg', 1086.7, 50.85800, 5.81900, '`mnvKuqwdFfVFaA`CbnIaA|CVoIuA`CjUuA`CbSuA|ChoIuA|C`dIuA`CVlIuA|CbUi@|CnVIuA`CrlIuA`CrcI', 1, 50.85800, 5.81900, 50.86450, 5.83050, 31);
INSERT INTO Mountain VALUES (5, 204, 'Eyserbosweg', 1412.6, 50.84550, 5.93700, 'djdvKqb`eF~yXlE}FzdHlEeDhaHxFqDnxIlEaFVyIlEThhHxF|F~nHlET|kHxF}FldIxFiGzgIxFaFpwIdF9ViH', 2, 50.83300, 5.93500, 50.84550, 5.93700, 31);
