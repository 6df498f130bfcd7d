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
 * Imports bank statements from semicolon-separated files. Each file holds one statement with its
 * transactions.
 */
public class Import {

    /**
     * Naimportuje privalin v universalnim formatu ze zadanych souboru
     * @param soubory seznam cest k souborum oddeleny znakem noveho radku
     * @param ucet ucet, ke kteremu se privalin prirazuji
     * @return pocet importovanych vypisu a transakci a neimportovane soubory
     */
    public static String[] parsujUniversalniFormat(String soubory, Ucet ucet){
        SimpleDateFormat formatDataUniversalni = new SimpleDateFormat ("dd.MM.yyyy");
        List<File> files = Import.rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        for(File soubor: files){
            try {
                //otevreni CSV souboru v zadanem kodovani
                List<String> obsah;
                obsah = Utils.nactiSoubor(soubor, "windows-1250");
                String oddelovac = ";";
                //hlavicka souboru
                String hlavicka = obsah.remove(0);
                if(!hlavicka.equals("poradoveCislo;datumZacatek;datumKonec;pocatecniZustatek")){
                    // IndexOutOfBoundsException is used as the common "invalid format" signal.
                    // remove(0) on a list that is too short throws the same exception, so a
                    // truncated file ends in the same handler.
                    throw new IndexOutOfBoundsException();
                }
                //pokud je vse ok, vytvori se novy vypis a prida do listu vypisu
                List<Vypis> privalin1 = new ArrayList<>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                //hlavicka vypisu, prevest data
                String radek[] = parseRadekCSV(obsah.remove(0),oddelovac);
                // The sequence number is optional; an empty field leaves it unset.
                if(radek[0].length()>0)vypis.setPoradoveCislo(Integer.parseInt(radek[0]));
                Date datumZacatek = formatDataUniversalni.parse(radek[1]);
                Date datumKonec = formatDataUniversalni.parse(radek[2]);
                BigDecimal pocatecniZustatek = Utils.formatujBigDecimal(radek[3],15,2);
                BigDecimal debet = new BigDecimal("0.00");
                BigDecimal kredit = new BigDecimal("0.00");
                BigDecimal konecnyZustatek = null;
                if(!obsah.remove(0).equals("")){//prazdny radek
                    throw new IndexOutOfBoundsException();
                }
                if(!obsah.remove(0).equals("cisloProtiuctu;kodBanky;nazevProtiuctu;castka;kodMeny;originalniCastka;kodMenyProtiuctu;varSymb;varSymb2;konstSymb;specSymb;datumSplatnosti;datumZauctovani;poznamka;poznamka2;zpravaAv;systemovyPopis;storno;oznaceni")){
                    throw new IndexOutOfBoundsException();
                }
                List<Transakce> seznamTransakci = new ArrayList();
                while(obsah.size() > 0 && obsah.get(0).length() > 0){//dokud zbyva radek
                    //prevest na transakci
                    //vytvori transakci
                    Transakce transakce = new Transakce();
                    radek = parseRadekCSV(obsah.remove(0),oddelovac);
                    // Columns 0 to 16 are required; storno (17) and oznaceni (18) may be missing.
                    // Rows from files without the last two columns therefore still import, with
                    // those values left empty.
                    if(radek.length < 17){ // neni dost polozek
                        throw new IndexOutOfBoundsException();
                    }
                    String cisloProtiuctu = radek[0];
                    if(cisloProtiuctu.startsWith("0-")){//odstrani predcisli "0-"
                        cisloProtiuctu = cisloProtiuctu.substring(2);
                    }
                    // Text fields are cut to fixed maximum lengths (20, 50, 3, 100, 200, 20, 35
                    // characters). The bank code is the exception: it keeps its last 4 characters,
                    // so "00800" becomes "0800".
                    cisloProtiuctu = cisloProtiuctu.length()<=20 ? cisloProtiuctu : cisloProtiuctu.substring(0,20);
                    String kodBanky = radek[1].length()<=4 ? radek[1] : radek[1].substring(radek[1].length() - 4);//bere posledni 4 znaky kodu banky
                    String nazevProtiuctu = radek[2].substring(0,radek[2].length()<=50 ? radek[2].length() : 50);
                    // Spaces are removed first so that amounts written with thousand separators
                    // parse: "1 250,00" becomes "1250,00".
                    BigDecimal castka = Utils.formatujBigDecimal(radek[3].replace(" ", ""),15,2);
                    String kodMeny = radek[4].substring(0,radek[4].length()<=3 ? radek[4].length() : 3);
                    BigDecimal originalniCastka = null;
                    if(radek[5].length() > 0){
                        originalniCastka = Utils.formatujBigDecimal(radek[5].replace(" ", ""),15,2);
                    }
                    String kodMenyProtiuctu = radek[6].substring(0,radek[6].length()<=3 ? radek[6].length() : 3);
                    long varSymb2 = 0;
                    if(radek[8].length() > 0 ){
                        varSymb2 = Long.parseLong(radek[8]);
                    }
                    //pokud ma jen jeden symb, ten pak je varSymb
                    long varSymb = 0;
                    if(radek[7].length() > 0){
                        varSymb = Long.parseLong(radek[7]);
                        // If only the first variable symbol is filled, it is copied into varSymb2.
                        // varSymb stays 0 when only the second is filled.
                        if(varSymb2 == 0){
                            varSymb2 = varSymb;
                        }
                    }
                    int konstSymb = 0;
                    if(radek[9].length() > 0 ){
                        konstSymb = Integer.parseInt(radek[9]);
                    }
                    long specSymb = 0;
                    if(radek[10].length() > 0 ){
                        specSymb = Long.parseLong(radek[10]);
                    }
                    Date datumSplatnosti = null;
                    if(radek[11].length() > 0){
                        datumSplatnosti = formatDataUniversalni.parse(radek[11]);
                    }
                    Date datumZauctovani = null;
                    if(radek[12].length() > 0){
                        datumZauctovani = formatDataUniversalni.parse(radek[12]);
                    }
                    String poznamka = radek[13].substring(0,radek[13].length()<=100 ? radek[13].length() : 100);
                    String poznamka2 = radek[14].substring(0,radek[14].length()<=100 ? radek[14].length() : 100);
                    String zpravaAv = radek[15].substring(0,radek[15].length()<=200 ? radek[15].length() : 200);
                    String systemovyPopis = radek[16].substring(0,radek[16].length()<=100 ? radek[16].length() : 100);
                    String storno = "";
                    String oznaceni = "";
                    if(radek.length >= 18){
                        storno = radek[17].substring(0,radek[17].length()<=20 ? radek[17].length() : 20);
                    }
                    if(radek.length >= 19){
                        oznaceni = radek[18].substring(0,radek[18].length()<=35 ? radek[18].length() : 35);
                    }
                    transakce.setCisloProtiuctu(cisloProtiuctu);
                    transakce.setKodBanky(kodBanky);
                    transakce.setNazevProtiuctu(nazevProtiuctu);
                    transakce.setCastka(castka);
                    transakce.setOriginalniCastka(originalniCastka);
                    transakce.setKodMeny(kodMeny);
                    transakce.setKodMenyProtiuctu(kodMenyProtiuctu);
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
                    transakce.setStorno(storno);
                    transakce.setOznaceni(oznaceni);
                    transakce.setVypis(vypis);
                    seznamTransakci.add(transakce);
                }
                vypis.setTransakceList(seznamTransakci);// priradi list transakci
                //projede a secte transakce do debetu a kreditu
                for(Transakce t: seznamTransakci){
                    // Negative amounts count as debit and zero or positive amounts as credit.
                    // Debit stays negative, so the closing balance is start + debit + credit. For
                    // example, 1000.00 + (-300.00) + 50.00 = 750.00.
                    if(t.getCastka().compareTo(BigDecimal.ZERO) < 0){//debet
                        debet = debet.add(t.getCastka());
                    }else{
                        kredit = kredit.add(t.getCastka());
                    }
                }
                //vypocte konecny zustatek
                konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                //vlozi hlavicku vypisu
                vypis.setDatumZacatek(datumZacatek);
                vypis.setDatumKonec(datumKonec);
                vypis.setDebet(debet);
                vypis.setKredit(kredit);
                vypis.setPocatecniZustatek(pocatecniZustatek);
                vypis.setKonecnyZustatek(konecnyZustatek);
                //prida do listu vypisu
                privalin1.add(vypis);
                boolean naimportovano = false;
                // Statements already stored for the same account and period are treated as a
                // probable duplicate. The user is asked per file whether to import it anyway.
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                if(!naimportovanePrivalin.isEmpty()){
                    naimportovano = true;
                }
                if(naimportovano){
                    //dotaz uzivatele, jestli chce soubor importovat nebo preskocit
                    Object[] options = {" Naimportovat ",
                                        "Přeskočit"};
                    switch(JOptionPane.showOptionDialog(null,
                        "Soubor " + soubor.getPath() + "\n"
                        + "už byl pravděpodobně dříve naimportován.\n"
                        + "Chcete ho nyní naimportovat nebo přeskočit?",
                        "Naimportovat nebo přeskočit soubor?",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[1])){
                        // Closing the dialog returns neither option, so the flag stays true. The
                        // file is then skipped silently, without a message in the result.
                        case JOptionPane.YES_OPTION://znova
                            naimportovano = false;
                            break;
                        case JOptionPane.NO_OPTION://preskocit
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.").append('\n');
                            break;
                    }
                }
                if(!naimportovano){
                    //vlozeni vypisu s transakcemi
                    Vypis.pridejPrivalin(privalin1);
                    pocetVypisu++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {
                // Each failure is logged and recorded for that file only; the loop goes on with
                // the next file.
                Log.loguj(Level.WARNING,Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.").append('\n');
            } catch (IndexOutOfBoundsException ex){
                Log.loguj(Level.WARNING,Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.").append('\n');
            } catch (NumberFormatException ex){
                Log.loguj(Level.WARNING,Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.").append('\n');
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING,Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.").append('\n');
            } catch (PersistenceException ex){
                Log.loguj(Level.WARNING,Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.").append('\n');
            }
        }
        String zprava[] = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }
    
    /**
     * Vstupni soubory jsou odděleny novým řádkem v jednom stringu. Funkce je rozseka na jednotlive soubory
     * @param soubory cesty k souborum oddelene znakem noveho radku
     * @return seznam objektu File
     */
    public static List<File> rozsekejNaSoubory(String soubory){
        List<File> files = new ArrayList();
        while(soubory.length() != 0){
            String soubor;
            if(soubory.indexOf("\n") != -1){
                //do enteru
                soubor = soubory.substring(0,soubory.indexOf("\n"));
                //rozseka co je za enterem
                soubory = soubory.substring(soubory.indexOf("\n")+1);
            }else{
                //za enterem uz nic neni
                soubor = soubory;
                soubory = "";//konci
                
            }
            files.add(new File(soubor));
        }
        return files;
    }

    /**
     * Splits one CSV line on a single-character separator (only one character is skipped after
     * each field). A field starting with a quote runs to the next quote, so separators inside it
     * are kept. Every doubled quote is removed before splitting, so an escaped quote inside a
     * field is dropped, not kept. All fields are trimmed. A line ending in a separator yields no
     * trailing empty field: "a;b;" gives ["a","b"].
     */
    public static String[] parseRadekCSV(String radek, String oddelovac)
            throws IndexOutOfBoundsException {
        //pokud je v textu 2x uvozovky, smaze je
        radek = radek.replace("\"\"", "");
        List<String> polozky = new ArrayList<>();
        //dokud neprojde cely radek, uklada polozky do listu
        boolean konec = false;
        // An empty line gives one empty field and ends. A line that ends right after a separator
        // also stops, because the loop then takes the last branch with an empty remainder.
        while(!konec){
            String polozka;
            // A quoted field needs a closing quote. Without one, IndexOutOfBoundsException is
            // thrown, and the caller treats that as an invalid file format.
            if(radek.startsWith("\"")){ //pokud radek zacina uvozovkou, ulozi co je mezi 2x uvozovkou
                int indexDruhychUvozovek = radek.indexOf('\"',1);
                if(indexDruhychUvozovek == -1){
                    throw new IndexOutOfBoundsException("Nenalezeny ukončující uvozovky položky!");
                }
                polozka = radek.substring(1,indexDruhychUvozovek); //ulozi co je mezi 2x uvozovkou
                radek = radek.substring(indexDruhychUvozovek+1); // smaze vse az po ukoncujici uvozovku
                // After the closing quote the next character is taken as the separator without
                // checking it, so "x"y;z loses the y.
                if(radek.length()>0){
                    radek = radek.substring(1); //smaze oddelovac
                }else{
                    konec = true; //vse probehlo OK
                }
            }else if(radek.startsWith(oddelovac)){ //pokud je na zacatku oddelovac, polozka je prazdna
                polozka = "";
                radek = radek.substring(1); //odstrani oddelovac
            }else{
                int indexOddelovace = radek.indexOf(oddelovac);
                if(indexOddelovace != -1){ //pokud nalezl oddelovac, ulozi polozku
                    polozka = radek.substring(0, indexOddelovace); //ulozi polozku
                    radek = radek.substring(indexOddelovace+1);//smaze co ulozil
                }else{
                    polozka = radek;// ulozi zbytek - posledni polozku
                    radek = ""; // smaze radek
                    konec = true; //vse probehlo OK
               }
            }
            polozky.add(polozka.trim());
        }
        return polozky.toArray(new String[0]);
    }
}
