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

/**
 * Trida s nastroji pro import vypisu a funkcionalitou uzivatelskeho rozhrani
 */
public class Import {

    /**
     *
     * Metoda pro import vypisu z textoveho souboru ve formatu CSV.
     * Metoda se v pripade naimportovani souboru dvakrat zepta uzivatele,
     * jestli chce takovy soubor opetovne naimportovat.
     * Podporovane formaty jsou: CSOB
     * @param soubory Seznam souboru ke zpracovani
     * @param ucet Ucet, ke kteremu ma byt vypis prirazen a do ktereho maji byt pripsany transakce
     * @return Vysledek importu: pocet naimportovanych vypisu, pocet naimportovanych transakci a seznam nezpracovanych souboru
     */
    public static String[] parsujCSOBCSV(String soubory, Ucet ucet) {
        // Added to formatTS to give the id of the second layout.
        final int KONTRADICTIO_IN_TERMINIS = 1;

        final int formatNezjisten = 0;
        final int formatTS = 1;

        // Accepts one- or two-digit day and month. A date that cannot be parsed raises
        // ParseException, which rejects the whole file.
        SimpleDateFormat formatDataCSOB = new SimpleDateFormat("d.M.yyyy");

        //Rozsekne soubory k importu na jednotlive soubory
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;

        //Pro kazdy soubor provede samotny import
        for (File soubor : files) {
            try {
                //Nacteni textu a detekce kodovani souboru
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");

                // If the first line, read as windows-1250, contains this marker, the file is read
                // again as UTF-8. The header checks below compare against UTF-8 text, so they only
                // match once the encoding is right.
                if (obsah.get(0).contains("Pohyby na \u0102\u015f\u00c4\u0164tu")) {
                    obsah = Utils.nactiSoubor(soubor, "utf-8");
                }

                //Nahrazeni dvojitych mezer jednoduchymi
                for (int i = 0; i < obsah.size(); i++) {
                    // Each pass halves runs of spaces only once. Three spaces become two, and four
                    // become two.
                    obsah.set(i, obsah.get(i).replace("  ", " "));
                }

                List<Vypis> privalin = new ArrayList<>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);

                //Zpracovani hlavicky souboru CSV
                if (!obsah.remove(0).startsWith("Pohyby na účtu")) {
                    // IndexOutOfBoundsException is thrown on purpose, so that header mismatches
                    // reach the same catch as short rows and are reported as an invalid format.
                    throw new IndexOutOfBoundsException();
                }
                if (obsah.remove(0).length() != 0) {
                    throw new IndexOutOfBoundsException();
                }

                String[] hlavicka = parseRadekCSV(obsah.remove(0), ";");

                int typFormatu = formatNezjisten;

                // A header with fewer columns than indexed here throws IndexOutOfBoundsException,
                // and the file is reported as an invalid format. The first layout accepts either
                // "poznámka" in column 13 or "zpráva" in column 14. Column 14 is read only when it
                // exists.
                if (hlavicka[1].equals("datum zaúčtování")
                        && hlavicka[2].equals("částka")
                        && hlavicka[3].equals("měna")
                        && hlavicka[4].equals("zůstatek")
                        && (hlavicka[5].equals("číslo účtu protiúčtu") || hlavicka[5].equals("číslo protiúčtu"))
                        && hlavicka[6].equals("kód banky protiúčtu")
                        && (hlavicka[7].equals("název účtu protiúčtu") || hlavicka[7].equals("název protiúčtu"))
                        && hlavicka[8].equals("konstantní symbol")
                        && hlavicka[9].equals("variabilní symbol")
                        && hlavicka[10].equals("specifický symbol")
                        && hlavicka[11].equals("označení operace")
                        && (hlavicka[13].equals("poznámka") || ((hlavicka.length >= 15) && hlavicka[14].equals("zpráva")))
                        ) {
                    typFormatu = formatTS;
                } else if (hlavicka[1].equals("datum zaúčtování")
                        && hlavicka[2].equals("částka")
                        && hlavicka[3].equals("měna")
                        && hlavicka[4].equals("zůstatek")
                        && (hlavicka[5].equals("číslo účtu protiúčtu") || hlavicka[5].equals("číslo protiúčtu"))
                        && hlavicka[6].equals("kód banky protiúčtu")
                        && hlavicka[7].equals("jméno protistrany")
                        && hlavicka[8].equals("adresa protistrany")
                        && hlavicka[9].equals("konstantní symbol")
                        && hlavicka[10].equals("variabilní symbol")
                        && hlavicka[11].equals("specifický symbol")
                        && hlavicka[12].equals("označení operace")
                        && hlavicka[15].equals("zpráva")
                        ) {
                    // The second layout has two extra counterparty columns, so every later column
                    // sits one or more positions further right. Its id is 2.
                    typFormatu = formatTS + KONTRADICTIO_IN_TERMINIS;
                }

                if (typFormatu == formatNezjisten) {
                    throw new IndexOutOfBoundsException();
                }

                Date datumZacatek = null;
                Date datumKonec = null;
                BigDecimal debet = new BigDecimal("0.00");
                BigDecimal kredit = new BigDecimal("0.00");
                BigDecimal pocatecniZustatek = null;
                BigDecimal konecnyZustatek = null;
                List<Transakce> seznamTransakci = new ArrayList<>();
                List<BigDecimal> zustatky = new ArrayList<>();

                //Zpracovani jednotlivych polozek
                while ((obsah.size() > 0) && (obsah.get(0).length() > 0)) {
                    //Opakovana hlavicka v souboru se preskoci
                    if (obsah.get(0).startsWith("Pohyby na účtu")) {
                        // Drops the repeated header line and the single blank line after it, so
                        // the loop condition does not end the import there.
                        obsah.remove(0);
                        if (!obsah.isEmpty() && (obsah.get(0).length() == 0)) {
                            obsah.remove(0);
                        }
                        continue;
                    }

                    Transakce transakce = new Transakce();

                    // A row with fewer columns than the header expects throws
                    // IndexOutOfBoundsException, and the whole file is rejected.
                    String[] radekTransakce = parseRadekCSV(obsah.remove(0), ";");

                    //Zpracovani dat z radku transakce

                    //Datum provedeni transakce
                    Date datumZauctovani = formatDataCSOB.parse(radekTransakce[1]);

                    //Datum splatnosti transakce
                    Date datumSplatnosti = datumZauctovani;

                    //Suma transakce
                    BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[2], 15, 2);

                    //Kod meny transakce
                    String kodMeny = radekTransakce[3].substring(0, radekTransakce[3].length() <= 3 ? radekTransakce[3].length() : 3);

                    //Zustatek po transakci
                    BigDecimal zustatek = Utils.formatujBigDecimal(radekTransakce[4], 15, 2);
                    // Balances are kept in file order, so the closing balance can be chosen by row
                    // direction after the loop.
                    zustatky.add(zustatek);

                    //Cislo protiuctu
                    String cisloProtiuctu = radekTransakce[5].substring(0, radekTransakce[5].length() <= 20 ? radekTransakce[5].length() : 20);
                    //Kod banky protiuctu
                    String kodBanky = radekTransakce[6].substring(0, radekTransakce[6].length() <= 4 ? radekTransakce[6].length() : 4);

                    //Nazev protiuctu
                    String nazevProtiuctu = radekTransakce[7].substring(0, radekTransakce[7].length() <= 50 ? radekTransakce[7].length() : 50);

                    //Konstantni symbol
                    int konstSymb = 0;
                    //Variabilni symboly
                    long varSymb = 0;
                    long varSymb2 = 0;
                    //Specificky symbol
                    long specSymb = 0;

                    //Systemovy popis
                    String systemovyPopis;

                    // Symbol columns move by one between the two layouts. An empty cell leaves the
                    // symbol at 0, and non-numeric text rejects the file through
                    // NumberFormatException.
                    if (typFormatu == formatTS) {
                        //Doplni specificke polozky
                        if (radekTransakce[8].length() > 0) {
                            konstSymb = Integer.parseInt(radekTransakce[8]);
                        }

                        if (radekTransakce[9].length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[9]);
                            // When a variable symbol is present, the second variable symbol always
                            // receives the same value.
                            varSymb2 = varSymb;
                        }

                        if (radekTransakce[10].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[10]);
                        }

                        systemovyPopis = radekTransakce[11].substring(0, radekTransakce[11].length() <= 100 ? radekTransakce[11].length() : 100);
                    } else {
                        if (radekTransakce[9].length() > 0) {
                            konstSymb = Integer.parseInt(radekTransakce[9]);
                        }

                        if (radekTransakce[10].length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[10]);
                            varSymb2 = varSymb;
                        }

                        if (radekTransakce[11].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[11]);
                        }

                        systemovyPopis = radekTransakce[12].substring(0, radekTransakce[12].length() <= 100 ? radekTransakce[12].length() : 100);
                    }

                    //Oznaceni transakce - bere se ze sloupce "ID transakce"
                    String oznaceni = "";

                    // Searches the extra columns from index 12 for "ID transakce". If the header
                    // has the name twice, the last match wins. The value is cut to 35 characters.
                    for (int i = 12; i < hlavicka.length; i++) {
                        if (hlavicka[i].equals("ID transakce")) {
                            oznaceni = radekTransakce[i].substring(0, radekTransakce[i].length() <= 35 ? radekTransakce[i].length() : 35);
                        }
                    }

                    //Cela poznamka podle typu formatu
                    String celaPoznamka = "";

                    if (typFormatu == formatTS) {
                        if (hlavicka[13].equals("poznámka")) {
                            celaPoznamka = radekTransakce[13];
                        } else if ((hlavicka.length >= 15) && hlavicka[14].equals("zpráva")) {
                            celaPoznamka = radekTransakce[14];
                        }
                    } else if (typFormatu == formatTS + KONTRADICTIO_IN_TERMINIS) {
                        celaPoznamka = radekTransakce[15];
                    }

                    //Poznamka a poznamka2
                    String poznamka = celaPoznamka.substring(0, celaPoznamka.length() <= 100 ? celaPoznamka.length() : 100).trim();
                    if (celaPoznamka.length() > 100) {
                        celaPoznamka = celaPoznamka.substring(100);
                    } else {
                        celaPoznamka = "";
                    }
                    String poznamka2 = celaPoznamka.substring(0, celaPoznamka.length() <= 100 ? celaPoznamka.length() : 100).trim();

                    String zpravaAv = "";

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
                    transakce.setOznaceni(oznaceni);
                    transakce.setVypis(vypis);

                    seznamTransakci.add(transakce);
                }

                vypis.setTransakceList(seznamTransakci);

                //Dopocitavani polozek vypisu
                for (Transakce t : seznamTransakci) {
                    // A zero amount is counted as kredit.
                    if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                        debet = debet.add(t.getCastka());
                    } else {
                        kredit = kredit.add(t.getCastka());
                    }

                    //Cas
                    if (t.getDatumSplatnosti() != null) {
                        // The statement period is the earliest and latest due date. The due date
                        // here is always equal to the posting date.
                        if (datumZacatek == null) {
                            datumZacatek = t.getDatumSplatnosti();
                        } else if (t.getDatumSplatnosti().before(datumZacatek)) {
                            datumZacatek = t.getDatumSplatnosti();
                        }

                        if (datumKonec == null) {
                            datumKonec = t.getDatumSplatnosti();
                        } else if (t.getDatumSplatnosti().after(datumKonec)) {
                            datumKonec = t.getDatumSplatnosti();
                        }
                    }
                }

                //Urceni pocatecniho a konecneho zustatku
                if (seznamTransakci.size() > 0) {
                    // The row order in the file is not fixed. If the first row's posting date is
                    // not later than the last row's, the rows are ascending and the last balance
                    // is the closing one. Otherwise they are descending and the first balance is
                    // the closing one.
                    if (seznamTransakci.get(0).getDatumZauctovani().compareTo(seznamTransakci.get(seznamTransakci.size() - 1).getDatumZauctovani()) <= 0) {
                        konecnyZustatek = zustatky.get(zustatky.size() - 1);
                    } else {
                        konecnyZustatek = zustatky.get(0);
                    }

                    // The opening balance is worked back from the closing balance. debet is a sum
                    // of negative amounts, so subtracting it adds the outflows back. For example,
                    // closing 1000.00, debet -300.00 and kredit 500.00 give 1000.00 + 300.00 -
                    // 500.00 = 800.00.
                    pocatecniZustatek = konecnyZustatek.subtract(debet).subtract(kredit);
                } else {
                    pocatecniZustatek = new BigDecimal("0.00");
                    konecnyZustatek = pocatecniZustatek;
                }

                // With no transactions, both period dates are set to the current time, and both
                // balances are 0.00.
                if (datumZacatek == null) {
                    datumZacatek = new Date();
                    datumKonec = datumZacatek;
                }
                vypis.setDatumZacatek(datumZacatek);
                vypis.setDatumKonec(datumKonec);

                vypis.setDebet(debet);
                vypis.setKredit(kredit);

                vypis.setPocatecniZustatek(pocatecniZustatek);
                vypis.setKonecnyZustatek(konecnyZustatek);

                privalin.add(vypis);

                boolean naimportovano = false;

                //Kontrola duplicity
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                if (!naimportovanePrivalin.isEmpty()) {
                    naimportovano = true;
                }

                //Kontrola, jestli jiz nebyl naimportovan - POKUD ANO dotazat se uzivatele
                if (naimportovano) {
                    Object[] options = {" Naimportovat ", "Přeskočit"};
                    // Option 0 imports and option 1 skips with a note in the report. Closing the
                    // dialog returns -1 and falls to default, which leaves naimportovano true. The
                    // file is then skipped without any note.
                    switch (JOptionPane.showOptionDialog(
                            null,
                            "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován.\nChcete ho nyní naimportovat nebo přeskočit?",
                            "Naimportovat nebo přeskočit soubor?",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[1])) {
                        case 0:
                            naimportovano = false;
                            break;
                        case 1:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                        default:
                            break;
                    }
                }

                //Pokud nebyl naimportovan nebo uzivatel vynutil import, pripojit do databaze
                if (!naimportovano) {
                    // The list holds only this file's statement, because it is created anew for
                    // every file.
                    Vypis.pridejPrivalin(privalin);
                    // Counters grow only for statements that are actually stored. A
                    // PersistenceException skips them and records the file as unprocessed.
                    pocetVypisu++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {
                // Each failure is logged under the login of the signed-in user. Processing then
                // continues with the next file.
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

        // Order of the result: number of statements, number of transactions, and the text listing
        // unprocessed files, with one line each.
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();

        return zprava;
    }

}
