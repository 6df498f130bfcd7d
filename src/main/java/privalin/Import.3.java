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
 * Souhrn importovaných dat ze souborů výpisů
 */
public class Import {

    /**
     * Naimportuje výpisy z banky CSOB z jednoho nebo více souborů.
     * <p/>
     * @param soubory cesty k souborům s výpisy
     * @param ucet    účet, pro který se výpisy importují
     * <p/>
     * @return pole se třemi položkami: počet importovaných výpisů,
     * počet importovaných transakcí a zpráva o nezpracovaných souborech (pokud
     * nějaké soubory nejsou zpracované)
     */
    public static String[] parsujCSOB(String soubory, Ucet ucet) {
        // Formát data, v jakém jsou data ve výpisu CSOB
        SimpleDateFormat formatDataCSOB = new SimpleDateFormat("d.M.yyyy");

        // Each file is handled on its own. A failure in one file is logged and added to the
        // report, and the loop moves on to the next file.
        List<File> files = rozsekejNaSoubory(soubory);

        // Zpráva, vypisující všechny nezpracované soubory z nějakého důvodu
        StringBuilder nezpracovaneSoubory = new StringBuilder();

        // Statistické informace – počet importovaných výpisů a transakcí
        int pocetVypisu = 0, pocetTransakci = 0;

        for (File soubor : files) {
            try {
                List<String> obsah;

                // Nejprve se soubor načte v kódování windows-1250
                obsah = Utils.nactiSoubor(soubor, "windows-1250");

                // Pokud je soubor v UTF-8, hlavička se ve windows-1250 přečte chybně;
                // pak se soubor načte znovu v UTF-8
                if (obsah.get(0).contains("Pohyby na \u0102\u015f\u00c4\u0164tu")) {
                    obsah = Utils.nactiSoubor(soubor, "utf-8");
                }

                // Nahradit dvojité mezery jednou
                for (int i = 0; i < obsah.size(); i++) {
                    // Only one pass is made per line, so a run of four spaces becomes two, not
                    // one.
                    obsah.set(i, obsah.get(i).replace("  ", " "));
                }

                List<Vypis> privalin1 = new ArrayList<>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);

                // The first line must be the statement header and the second must be empty; any
                // other layout throws IndexOutOfBoundsException, which the catch below reports as
                // an invalid file format. A file with no lines also ends up there, because
                // remove(0) on an empty list throws the same exception.
                if (!obsah.remove(0).startsWith("Pohyby na \u00fa\u010dtu")) {
                    throw new IndexOutOfBoundsException();
                }
                if (obsah.remove(0).length() != 0) {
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

                // A transaction block is read while lines remain and the next line is not empty.
                // The first empty line ends the statement, so anything after it in the file is
                // ignored.
                while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                    // A multi-page statement repeats its header on each page. The header line and
                    // the line after it are dropped here so they are not parsed as a transaction.
                    if (obsah.get(0).startsWith("Pohyby na \u00fa\u010dtu")) {
                        obsah.remove(0);
                        if (!obsah.isEmpty()) {
                            obsah.remove(0);
                        } // opakovaná hlavička vícestránkového výpisu
                        continue;
                    }

                    Transakce transakce = new Transakce();

                    // Every field line has a 19-character label before the value, so substring(19)
                    // keeps only the value. A line shorter than 19 characters throws
                    // IndexOutOfBoundsException and rejects the whole file. Each transaction is a
                    // fixed sequence of lines: date, amount, currency, balance, KS, VS, SS, system
                    // description, counterparty name, account, note, note 2, up to two message
                    // lines, then a blank separator.
                    String radek = obsah.remove(0).substring(19).trim();
                    // Jediné datum se použije jako datum splatnosti i datum zaúčtování
                    Date datumSplatnosti;
                    Date datumZauctovani;
                    if (radek.length() > 0) {
                        // An empty date leaves both dates null. A date in another format throws
                        // ParseException and rejects the file.
                        datumSplatnosti = formatDataCSOB.parse(radek);
                        datumZauctovani = datumSplatnosti;
                    } else {
                        datumSplatnosti = null;
                        datumZauctovani = null;
                    }
                    radek = obsah.remove(0).substring(19).trim();
                    BigDecimal castka = Utils.formatujBigDecimal(radek, 15, 2);
                    radek = obsah.remove(0).substring(19).trim();
                    // Texts are cut to fixed maximum lengths: 3 for the currency, 100 for
                    // descriptions and notes, 50 for the counterparty name. The cut values are
                    // what get stored on the transaction.
                    String kodMeny = radek.substring(0, radek.length() <= 3 ? radek.length() : 3);
                    radek = obsah.remove(0).substring(19).trim();
                    BigDecimal zustatek = Utils.formatujBigDecimal(radek, 15, 2);
                    zustatky.add(zustatek);
                    radek = obsah.remove(0).substring(19).trim();
                    // An empty constant, variable or specific symbol is stored as 0. Non-numeric
                    // text throws NumberFormatException and rejects the file.
                    int konstSymb = 0;
                    if (radek.length() > 0) {
                        konstSymb = Integer.parseInt(radek);
                    }
                    radek = obsah.remove(0).substring(19).trim();
                    // Pro CSOB existuje jen jeden variabilní symbol
                    // přesto je však nastaven oběma
                    long varSymb = 0;
                    long varSymb2 = 0;
                    if (radek.length() > 0) {
                        varSymb = Long.parseLong(radek);
                        varSymb2 = varSymb;
                    }
                    radek = obsah.remove(0).substring(19).trim();
                    long specSymb = 0;
                    if (radek.length() > 0) {
                        specSymb = Long.parseLong(radek);
                    }
                    radek = obsah.remove(0).substring(19).trim();
                    String systemovyPopis = radek.substring(0, radek.length() <= 100 ? radek.length() : 100);
                    radek = obsah.remove(0).substring(19).trim();
                    String nazevProtiuctu = radek.substring(0, radek.length() <= 50 ? radek.length() : 50);
                    radek = obsah.remove(0).substring(19).trim();
                    // The counterparty is written as "account/bank code". Without a slash, both
                    // parts stay empty. The account number keeps its first 20 characters, while
                    // the bank code keeps its last 4.
                    String cisloProtiuctu = radek.indexOf("/") != -1 ? radek.substring(0, radek.indexOf("/")) : "";
                    cisloProtiuctu = cisloProtiuctu.length() <= 20 ? cisloProtiuctu : cisloProtiuctu.substring(0, 20);
                    String kodBanky = radek.indexOf("/") != -1 ? radek.substring(radek.indexOf("/") + 1) : "";
                    kodBanky = kodBanky.length() <= 4 ? kodBanky : kodBanky.substring(kodBanky.length() - 4);
                    radek = obsah.remove(0).substring(19).trim();
                    String poznamka = radek.substring(0, radek.length() <= 100 ? radek.length() : 100);
                    radek = obsah.remove(0).substring(19).trim();
                    String poznamka2 = radek.substring(0, radek.length() <= 100 ? radek.length() : 100);
                    String zpravaAv = "";
                    // The two message lines are optional. Each is read only if the next line
                    // exists and is not blank. Both pieces are joined without a separator, then
                    // trimmed together.
                    if (obsah.size() > 0) {
                        if (obsah.get(0).length() != 0) {
                            radek = obsah.remove(0).substring(19).trim();
                            zpravaAv += radek.substring(0, radek.length() <= 100 ? radek.length() : 100);
                        }
                    }
                    if (obsah.size() > 0) {
                        if (obsah.get(0).length() != 0) {
                            radek = obsah.remove(0).substring(19).trim();
                            zpravaAv += radek.substring(0, radek.length() <= 100 ? radek.length() : 100);
                        }
                    }
                    zpravaAv = zpravaAv.trim();
                    // The blank line after a transaction is consumed here. A non-empty line in
                    // that position means the block had more fields than expected, and the file is
                    // rejected.
                    if (obsah.size() > 0) {
                        if (obsah.remove(0).length() != 0) {
                            throw new IndexOutOfBoundsException();
                        }
                    }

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
                }
                vypis.setTransakceList(seznamTransakci);

                // Vypočítat parametry výpisu
                for (Transakce t : seznamTransakci) {
                    // Zero amounts count as credit. Amounts below zero add to the negative debit
                    // total.
                    if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                        debet = debet.add(t.getCastka());
                    } else {
                        kredit = kredit.add(t.getCastka());
                    }
                    if (t.getDatumSplatnosti() != null) {
                        if (datumZacatek == null) {
                            datumZacatek = t.getDatumSplatnosti();
                        } else {
                            if (t.getDatumSplatnosti().before(datumZacatek)) {
                                datumZacatek = t.getDatumSplatnosti();
                            }
                        }
                        if (datumKonec == null) {
                            datumKonec = t.getDatumSplatnosti();
                        } else {
                            if (t.getDatumSplatnosti().after(datumKonec)) {
                                datumKonec = t.getDatumSplatnosti();
                            }
                        }
                    }
                }

                if (seznamTransakci.size() > 0) {
                    Date prvniDatum = seznamTransakci.get(0).getDatumZauctovani();
                    Date posledniDatum = seznamTransakci.get(seznamTransakci.size() - 1).getDatumZauctovani();
                    // The bank may list transactions newest first. If the first posting date is
                    // not after the last one, the list is oldest first and the closing balance is
                    // the last running balance; otherwise it is the first one. If either date is
                    // missing, oldest first is assumed.
                    if (prvniDatum == null || posledniDatum == null || prvniDatum.compareTo(posledniDatum) <= 0) {
                        konecnyZustatek = zustatky.get(zustatky.size() - 1);
                    } else {
                        konecnyZustatek = zustatky.get(0);
                    }
                    // Debits are stored as negative sums, so subtracting both totals undoes the
                    // period's movement. Example: closing 1000.00, debit -300.00, credit 500.00
                    // gives opening 1000 + 300 - 500 = 800.00.
                    pocatecniZustatek = konecnyZustatek.subtract(debet).subtract(kredit);
                } else {
                    pocatecniZustatek = new BigDecimal("0.00");
                    konecnyZustatek = pocatecniZustatek; // žádná transakce
                }

                // If no transaction had a date, including a statement with no transactions at all,
                // both statement dates become the import day.
                if (datumZacatek == null) {
                    datumZacatek = new Date();
                    datumKonec = datumZacatek;
                    // Pokud jsou u transakcí nulové jejich datumy, zadá se při importu dnešní
                }

                vypis.setDatumZacatek(datumZacatek);
                vypis.setDatumKonec(datumKonec);
                vypis.setDebet(debet);
                vypis.setKredit(kredit);
                vypis.setPocatecniZustatek(pocatecniZustatek);
                vypis.setKonecnyZustatek(konecnyZustatek);
                privalin1.add(vypis);

                // Test na to, jestli jde o výpis naimportovaný
                boolean naimportovano = false;
                // A statement already stored for the same dates and account triggers the question
                // below. Choosing "Naimportovat" saves it again. Choosing "Přeskočit" records the
                // file in the report.
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                if (!naimportovanePrivalin.isEmpty()) {
                    naimportovano = true;
                }
                if (naimportovano) {
                    Object options[] = {" Naimportovat ", "Přeskočit"};
                    // Closing the dialog returns CLOSED_OPTION, which matches no case. In that
                    // case naimportovano stays true, so the file is skipped without being listed
                    // in the report.
                    switch (JOptionPane.showOptionDialog(null,
                                                         "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován.\n"
                                                         + "Chcete ho nyní naimportovat nebo přeskočit?",
                                                         "Naimportovat nebo přeskočit soubor?",
                                                         JOptionPane.YES_NO_OPTION,
                                                         JOptionPane.QUESTION_MESSAGE,
                                                         null, options, options[1])) {
                        case JOptionPane.YES_OPTION:
                            naimportovano = false;
                            break;
                        case JOptionPane.NO_OPTION:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                    }
                }

                if (!naimportovano) {
                    // Uložit všechny výpisy (zatím jen jeden)
                    Vypis.pridejPrivalin(privalin1);
                    // Counts only what was actually saved. Skipped and failed files are not
                    // included.
                    pocetVypisu++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                          "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                          "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                          "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                          "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                          "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        // Items: number of statements, number of transactions, and the text about unprocessed
        // files. The last one is empty when every file went through.
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }

}
