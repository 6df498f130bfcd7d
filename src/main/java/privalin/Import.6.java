package privalin;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.persistence.PersistenceException;
import javax.swing.JOptionPane;

import privalin.uzivatel.Transakce;
import privalin.uzivatel.Ucet;
import privalin.uzivatel.Vypis;

public class Import {

    /**
     * Imports each file independently. A file that fails to read, parse or save is reported in the
     * third element and the loop moves on. Returns {statement count, transaction count, report of
     * skipped files}.
     */
    public static String[] parsujMBankSK(String soubory, Ucet ucet) { // parsuje výpis ze souboru a vrátí informace o úspěšnosti processingu
        List<File> files = rozsekejNaSoubory(soubory);  //soubory k importu

        StringBuilder nezpracovaneSoubory = new StringBuilder();						//sem strčím informace o nezpracovaných souborech
        int pocetVypisu = 0;											//počet importovaných výpisů
        int pocetTransakci = 0;											//počet importovaných transakcí

        for (File soubor : files) {									//vyzvednu si jednotlivé soubory a zpracuju je
            try {
                SimpleDateFormat formatDataMBank = new SimpleDateFormat("dd.MM.yyyy");

                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");	//obsah souboru po řádcích
                List<Vypis> privalin1 = new ArrayList<>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                // Every format mismatch is thrown as IndexOutOfBoundsException, so it lands in the
                // same "invalid format" catch as a file that is too short for the remove(0) and
                // get(0) calls.
                if (!obsah.remove(0).startsWith("BRE Bank SA")) {
                    throw new IndexOutOfBoundsException();
                }   //ověřím hlavičku banky - stačí mi začátek řádku
                // If "#Za obdobie" is never found, get(0) on the emptied list throws
                // IndexOutOfBoundsException, and the file is reported as invalid format.
                while (!obsah.get(0).startsWith("#Za obdobie")) {
                    obsah.remove(0);
                }							//mohou být nějaké hlavičky navíc
                obsah.remove(0);											//hlavička #Za obdobie
                String[] radek = parseRadekCSV(obsah.remove(0), ";");		//řádek s obdobím výpisu
                Date datumZacatek = formatDataMBank.parse(radek[0]);				//Za obdobie od, Za obdobie do
                Date datumKonec = formatDataMBank.parse(radek[1]);				//Za obdobie od, Za obdobie do

                // The skip counts here (7, 3 and later 2) tie the parser to the exact line layout
                // of the export. Adding or removing a header line in the file shifts every later
                // read.
                for (int i = 0; i < 7; i++) {
                    obsah.remove(0);
                }								//přeskočím 7 řádků
                if (!obsah.remove(0).startsWith("#Mena")) {
                    throw new IndexOutOfBoundsException();
                }   //Měna
                // Only the first 3 characters are kept as the currency code. A value shorter than
                // 3 characters makes substring throw, and the file is rejected as invalid format.
                String mena = parseRadekCSV(obsah.remove(0), ";")[0].substring(0, 3);	//načtu měnu 3 znakový identifikátor
                for (int i = 0; i < 3; i++) {
                    obsah.remove(0);
                }								//přeskočím 3 řádky
                if (!obsah.remove(0).startsWith("#Prehľad obratov")) {
                    throw new IndexOutOfBoundsException();
                }   //Prehľad obratov
                radek = parseRadekCSV(obsah.remove(0), ";");				//kredit
                // The last 4 characters of the amount cell are dropped before parsing, e.g. "1
                // 234,50 EUR" becomes "1234,50". Spaces are removed because they act as thousands
                // separators.
                BigDecimal kredit = Utils.formatujBigDecimal(radek[2].substring(0, radek[2].length() - 4).replace(" ", ""), 15, 2);	//3. položka bez posledních 4 znaků a bez mezer, převedená na BigDecimal s 2 desetinnými místy
                radek = parseRadekCSV(obsah.remove(0), ";");				//debet
                BigDecimal debet = Utils.formatujBigDecimal(radek[2].substring(0, radek[2].length() - 4).replace(" ", ""), 15, 2);
                // Debit is stored negated, so the statement keeps credit positive and debit
                // negative.
                debet = debet.negate();
                obsah.remove(0);
                obsah.remove(0);											//přeskočím 2 řádky

                radek = parseRadekCSV(obsah.remove(0), ";");				//řádek se zůstatkem
                BigDecimal pocatecniZustatek = null;
                BigDecimal konecnyZustatek = null;
                // Only the first balance label found on the row is taken, because of the break. At
                // this point one of the two balances is enough. The second one is read after the
                // transaction table.
                for (int i = 0; i < radek.length; i++) {									//najdu popisek zůstatku, částka je o položku vpravo
                    if (radek[i].startsWith("#Počiatočný zostatok")) {
                        pocatecniZustatek = Utils.formatujBigDecimal(radek[i + 1].substring(0, radek[i + 1].length() - 4).replace(" ", ""), 15, 2);
                        break;
                    } else if (radek[i].startsWith("#Konečný zostatok")) {
                        konecnyZustatek = Utils.formatujBigDecimal(radek[i + 1].substring(0, radek[i + 1].length() - 4).replace(" ", ""), 15, 2);
                        break;
                    }
                }
                if (pocatecniZustatek == null && konecnyZustatek == null) {
                    throw new IndexOutOfBoundsException();
                }
                vypis.setDatumZacatek(datumZacatek);									//datum začátku výpisu
                vypis.setDatumKonec(datumKonec);										//datum konce výpisu
                vypis.setDebet(debet);													//debet
                vypis.setKredit(kredit);												//kredit
                obsah.remove(0);

                if (!obsah.remove(0).startsWith("#Dátum uskutočnenia transakcie")) {
                    throw new IndexOutOfBoundsException();
                }   //hlavička tabulky transakcí
                List<Transakce> seznamTransakci = new ArrayList<>();				//seznam transakcí, které pak budou sloužit k vytvoření/updatovaní výpisu
                // The transaction table uses a different date layout. The dots in its dates are
                // turned into dashes before parsing with this format.
                formatDataMBank = new SimpleDateFormat("dd-MM-yyyy");

                // An empty line or the end of the file ends the table. The two remove(0) calls
                // after the loop then expect the footer lines.
                while (obsah.size() > 0 && obsah.get(0).length() > 0) {	//načítám, dokud nedojdou řádky nebo nepřijde prázdný řádek
                    Transakce transakce = new Transakce();
                    String[] radekTransakce = parseRadekCSV(obsah.remove(0), ";");

                    Date datumSplatnosti = null;
                    if (radekTransakce[0].length() > 0) {
                        datumSplatnosti = formatDataMBank.parse(radekTransakce[0].replace(".", "-"));
                    }
                    Date datumZauctovani = null;
                    if (radekTransakce[1].length() > 0) {
                        datumZauctovani = formatDataMBank.parse(radekTransakce[1].replace(".", "-"));
                    }
                    // The full description is kept as zpravaAv (at most 200 characters). It is
                    // then split further below.
                    String zpravaAv = radekTransakce[2].substring(0, radekTransakce[2].length() < 200 ? radekTransakce[2].length() : 200).trim();    //omezeno na 200 znaků

                    String poznamka = "", poznamka2 = "", systemovyPopis;
                    int indexKS;
                    if (radekTransakce[2].contains("KS:")) {    //existuje KS, tzn. index vyzvednuto
                        indexKS = radekTransakce[2].indexOf("KS:");
                    } else {                                        //neexistuje, beru konec textu
                        indexKS = radekTransakce[2].length();
                    }

                    // Commas are looked for only before "KS:", so commas inside the trailing
                    // symbols or account block do not split the notes. Example: "Platba, nájem,
                    // leden KS:..." gives systemovyPopis "Platba", poznamka "nájem", poznamka2
                    // "leden".
                    int indexPrvniCarky = radekTransakce[2].substring(0, indexKS).indexOf(",");        //hledám jen v textu před KS
                    if (indexPrvniCarky != -1) {  //čárka existuje: systémový popis je do ní, za ní poznámka
                        systemovyPopis = radekTransakce[2].substring(0, indexPrvniCarky).trim();
                        systemovyPopis = systemovyPopis.substring(0, systemovyPopis.length() < 100 ? systemovyPopis.length() : 100).trim();

                        int indexDruheCarky = radekTransakce[2].substring(indexPrvniCarky + 1, indexKS).indexOf(",");    //druhá čárka odděluje poznámku a poznámku 2
                        if (indexDruheCarky != -1) {   //existuje i druhá čárka
                            // The second comma was searched in a substring starting at
                            // indexPrvniCarky + 1. It is shifted back to an index into the whole
                            // text.
                            indexDruheCarky = indexPrvniCarky + 1 + indexDruheCarky;
                            poznamka = radekTransakce[2].substring(indexPrvniCarky + 1, indexDruheCarky).trim();  //poznámka je od první čárky po index druhé čárky
                            poznamka = poznamka.substring(0, poznamka.length() < 100 ? poznamka.length() : 100).trim();

                            poznamka2 = radekTransakce[2].substring(indexDruheCarky + 1, indexKS).trim();    //poznámka2 je od indexu druhé čárky po index KS
                            poznamka2 = poznamka2.substring(0, poznamka2.length() < 100 ? poznamka2.length() : 100).trim();

                        } else {                    //poznámka je od indexu první čárky po KS
                            poznamka = radekTransakce[2].substring(indexPrvniCarky + 1, indexKS).trim();
                            poznamka = poznamka.substring(0, poznamka.length() < 100 ? poznamka.length() : 100).trim();
                        }
                    } else {                                        //neexistuje : systémový popis je vše až po KS
                        systemovyPopis = radekTransakce[2].substring(0, indexKS).trim();
                        systemovyPopis = systemovyPopis.substring(0, systemovyPopis.length() < 100 ? systemovyPopis.length() : 100).trim();
                    }

                    int konstSymb = 0;
                    long varSymb = 0, varSymb2 = 0, specSymb = 0;
                    String kodBanky;
                    String cisloProtiuctu;
                    String nazevProtiuctu;

                    cisloProtiuctu = nazevProtiuctu = kodBanky = "";
                    // The symbols block uses fixed offsets from "KS:". The KS value is 4
                    // characters at +3, VS is 10 characters at +11, SS is 10 characters at VS+14,
                    // and the counterparty name starts at SS+11. Any text shorter than these
                    // offsets throws, and the whole file is rejected.
                    if (indexKS != radekTransakce[2].length()) {					//byl na konci uveden KS VS SS atd...
                        int indexKoduBanky, predcisli, indexVS, indexSS, indexNazvuProtiuctu, indexCislaProtiuctu;
                        konstSymb = Integer.parseInt(radekTransakce[2].substring(indexKS + 3, indexKS + 7).trim());    //KS jsou 4 znaky za "KS:"
                        indexVS = indexKS + 11;														//dojdu získat VS
                        varSymb = Long.parseLong(radekTransakce[2].substring(indexVS, indexVS + 10).trim());
                        varSymb2 = varSymb;																//VS2 je stejný jako VS
                        indexSS = indexVS + 14;														//dojdu získat SS
                        specSymb = Long.parseLong(radekTransakce[2].substring(indexSS, indexSS + 10).trim());	//SS má 10 znaků
                        // The account block is read backwards from the end: a 4-character bank
                        // code at the very end, and the 6-character prefix starting 18 characters
                        // before it. The 10-digit account number sits at +7 after the prefix
                        // start, which leaves one separator character on each side.
                        indexKoduBanky = radekTransakce[2].length() - 4;							//čtyřmístný kód banky je na konci
                        kodBanky = radekTransakce[2].substring(indexKoduBanky, indexKoduBanky + 4);
                        indexCislaProtiuctu = indexKoduBanky - 18;									//18 znaků zpět je začátek předčíslí
                        predcisli = Integer.valueOf(radekTransakce[2].substring(indexCislaProtiuctu, indexCislaProtiuctu + 6).trim());
                        // Parsing through Long drops leading zeros from the account number, e.g.
                        // "0000123456" becomes "123456".
                        cisloProtiuctu = String.valueOf(Long.parseLong(radekTransakce[2].substring(indexCislaProtiuctu + 7, indexCislaProtiuctu + 17).trim()));	//10místné číslo účtu za 6místným předčíslím
                        // A zero prefix is omitted. A non-zero one is written as "prefix-number".
                        if (predcisli != 0) {
                            cisloProtiuctu = predcisli + "-" + cisloProtiuctu;
                        }

                        indexNazvuProtiuctu = indexSS + 11;
                        nazevProtiuctu = radekTransakce[2].substring(indexNazvuProtiuctu, indexCislaProtiuctu).trim();
                        nazevProtiuctu = nazevProtiuctu.substring(0, nazevProtiuctu.length() < 50 ? nazevProtiuctu.length() : 50).trim();    //omezeno na 50 znaků
                        // A lone "-" means no counterparty name, so it is stored as empty.
                        if (nazevProtiuctu.equals("-")) {
                            nazevProtiuctu = "";
                        }

                    }
                    boolean jeKodBankyCislo;
                    BigDecimal castka = null;

                    // This second pass reads the account whenever the text ends in "/" plus 4
                    // characters, with or without "KS:". When both apply, it overwrites the values
                    // set above. A text shorter than 5 characters throws at charAt, and the file
                    // is rejected.
                    if (radekTransakce[2].charAt(radekTransakce[2].length() - 5) == '/') {
                        int indexKoduBanky = radekTransakce[2].length() - 4;
                        jeKodBankyCislo = true;
                        try {
                            Integer.parseInt(radekTransakce[2].substring(indexKoduBanky, indexKoduBanky + 4));
                        } catch (NumberFormatException ex) {
                            jeKodBankyCislo = false;
                        }        //účet se bere jen při číselném kódu banky
                        if (jeKodBankyCislo) {
                            kodBanky = radekTransakce[2].substring(indexKoduBanky, indexKoduBanky + 4);
                            int indexCislaProtiuctu = indexKoduBanky - 18;									//18 znaků zpět je začátek předčíslí
                            int predcisli = Integer.valueOf(radekTransakce[2].substring(indexCislaProtiuctu, indexCislaProtiuctu + 6).trim());
                            cisloProtiuctu = String.valueOf(Long.parseLong(radekTransakce[2].substring(indexCislaProtiuctu + 7, indexCislaProtiuctu + 17).trim()));	//10místné číslo účtu za 6místným předčíslím
                            if (predcisli != 0) {
                                cisloProtiuctu = predcisli + "-" + cisloProtiuctu;
                            }
                        }
                    }

                    // Non-empty symbol columns override the symbols taken from the description
                    // text. VS2 always follows VS.
                    if (radekTransakce[3].trim().length() > 0) {
                        konstSymb = Integer.parseInt(radekTransakce[3].trim());
                    }
                    if (radekTransakce[4].trim().length() > 0) {
                        varSymb = Long.parseLong(radekTransakce[4].trim());
                        varSymb2 = varSymb;
                    }
                    if (radekTransakce[5].trim().length() > 0) {
                        specSymb = Long.parseLong(radekTransakce[5].trim());
                    }

                    // The amount column keeps its sign and has no currency suffix to strip. Only
                    // the spaces are removed.
                    castka = Utils.formatujBigDecimal(radekTransakce[6].replace(" ", ""), 15, 2);
                    // Every transaction gets the statement currency read from the header.
                    String kodMeny = mena;

                    //naplním transakci
                    transakce.setCisloProtiuctu(cisloProtiuctu);
                    transakce.setKodBanky(kodBanky);
                    transakce.setNazevProtiuctu(nazevProtiuctu);
                    transakce.setCastka(castka);
                    transakce.setKodMeny(kodMeny);
                    transakce.setVarSymb(varSymb);
                    transakce.setVarSymb2(varSymb2);
                    transakce.setKonstSymb(konstSymb);
                    transakce.setSpecSymb(specSymb);
                    transakce.setDatumSplatnosti(datumSplatnosti);
                    transakce.setDatumZauctovani(datumZauctovani);
                    transakce.setPoznamka(poznamka);
                    transakce.setPoznamka2(poznamka2);
                    transakce.setZpravaAv(zpravaAv);
                    transakce.setSystemovyPopis(systemovyPopis);
                    transakce.setVypis(vypis);
                    seznamTransakci.add(transakce);
                }//konec načítání transakcí
                vypis.setTransakceList(seznamTransakci);					//nastavím transakce výpisu

                //přeskočím 2 řádky
                obsah.remove(0);
                obsah.remove(0);
                radek = parseRadekCSV(obsah.remove(0), ";");	//řádek se zůstatkem

                // The balance label not found in the header is expected here. pocatecniZustatek
                // and konecnyZustatek keep their earlier values, so together the two rows must
                // supply both balances.
                for (int i = 0; i < radek.length; i++) {
                    if (radek[i].startsWith("#Počiatočný zostatok")) {
                        pocatecniZustatek = Utils.formatujBigDecimal(radek[i + 1].substring(0, radek[i + 1].length() - 4).replace(" ", ""), 15, 2);
                        break;
                    } else if (radek[i].startsWith("#Konečný zostatok")) {
                        konecnyZustatek = Utils.formatujBigDecimal(radek[i + 1].substring(0, radek[i + 1].length() - 4).replace(" ", ""), 15, 2);
                        break;
                    }
                }

                // Both balances are required before the statement is stored.
                if (pocatecniZustatek == null || konecnyZustatek == null) {
                    throw new IndexOutOfBoundsException();
                }
                vypis.setPocatecniZustatek(pocatecniZustatek);
                vypis.setKonecnyZustatek(konecnyZustatek);
                privalin1.add(vypis);

                boolean naimportovano = false;
                // A match found by findVypisByDatumAndUcet (judging by its name, statement dates
                // and account) only triggers a question. The user can still import the statement
                // again.
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                if (!naimportovanePrivalin.isEmpty()) {
                    naimportovano = true;
                }

                if (naimportovano) {    //dotázat se, zda si uživatel skutečně přeje naimportovat nebo přeskočit
                    Object[] options = {" Naimportovat ", "Přeskočit"};
                    // Closing the dialog returns CLOSED_OPTION (-1), which matches no case.
                    // naimportovano stays true, so the file is skipped silently with no entry in
                    // the report.
                    switch (JOptionPane.showOptionDialog(null, "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován.\n" + "Chcete ho nyní naimportovat nebo přeskočit?", "Naimportovat nebo přeskočit soubor?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                            options, options[1])) {
                        case 0:
                            naimportovano = false;
                            break;
                        case 1:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                    }
                }
                if (!naimportovano) {
                    // privalin1 always holds just this one statement. Counters are increased only
                    // after pridejPrivalin returns, so a PersistenceException leaves them unchanged.
                    Vypis.pridejPrivalin(privalin1);  //jinak dojdu uložit výpis
                    pocetVypisu++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {																						//katastrofální chyby v procesu - nebude zpracován
                // Privalin.prihlasenyUzivatel is dereferenced in every handler. The logged-in user
                // must be set before import, or the error path itself fails.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }


}
