-- Seed of IslamicMSS.mdb (Test.java's database) for the Access stand-in server: applied when the
-- database is created. Statements end with ';' at the end of a line.
CREATE TABLE TITLES (ID COUNTER PRIMARY KEY, AUTHOR TEXT(50) NOT NULL, TITLE TEXT(100) NOT NULL, NOTES MEMO,
	PRICE CURRENCY, RATING DOUBLE, ACQUIRED DATETIME, ONLOAN YESNO, SCAN OLE);
INSERT INTO TITLES (AUTHOR, TITLE, NOTES, PRICE, RATING, ACQUIRED, ONLOAN, SCAN) VALUES ('Ibn Sina', 'Al-Qanun fi al-Tibb', 'Medicine, five books', 1250.5, 4.5, #1998-03-14 10:30:00#, true, X'474946383961');
INSERT INTO TITLES (AUTHOR, TITLE, NOTES, PRICE, RATING, ACQUIRED, ONLOAN) VALUES ('Ibn Khaldun', 'Al-Muqaddimah', 'History', 980, 4.8, #2001-12-01#, false);
INSERT INTO TITLES (AUTHOR, TITLE, PRICE, RATING, ACQUIRED, ONLOAN) VALUES ('Al-Khwarizmi', 'Kitab al-Jabr wa al-Muqabala', 2100.1234, 5, #1976-12-31 23:59:59#, false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Ibn al-Haytham', 'Kitab al-Manazir', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Ibn Battuta', 'Rihla', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Al-Ghazali', 'Ihya Ulum al-Din', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Rumi', 'Masnavi', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Ferdowsi', 'Shahnameh', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Al-Jahiz', 'Kitab al-Hayawan', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Sibawayh', 'Al-Kitab', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Al-Isfahani', 'Kitab al-Aghani', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Al-Tabari', 'Tarikh al-Rusul wa al-Muluk', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Ibn Sina', 'Kitab al-Shifa', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Ibn Rushd', 'Tahafut al-Tahafut', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Ibn Tufayl', 'Hayy ibn Yaqdhan', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Al-Zahrawi', 'Kitab al-Tasrif', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Al-Razi', 'Al-Hawi', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Al-Khwarizmi', 'Kitab Surat al-Ard', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Al-Idrisi', 'Nuzhat al-Mushtaq', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Al-Biruni', 'Kitab al-Hind', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Saadi', 'Gulistan', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Hafez', 'Divan', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Attar', 'Mantiq al-Tayr', false);
INSERT INTO TITLES (AUTHOR, TITLE, ONLOAN) VALUES ('Al-Farabi', 'Kitab al-Musiqa al-Kabir', false);
-- The database's procedures, as the engine declares an Access parameter query: one returns
-- rows, one updates.
CREATE FUNCTION TITLES_BY(WHO VARCHAR(50)) RETURNS TABLE(ID INTEGER, TITLE VARCHAR(100))
	READS SQL DATA RETURN TABLE(SELECT ID, TITLE FROM TITLES WHERE AUTHOR = WHO);
CREATE PROCEDURE LEND(IN N INTEGER) MODIFIES SQL DATA BEGIN ATOMIC UPDATE TITLES SET ONLOAN = TRUE WHERE ID = N; END;
