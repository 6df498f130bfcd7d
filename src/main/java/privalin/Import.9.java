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
 * Imports bank statements in GPC text format (records 074, 075, 076, 078, 079) into the database
 * for one account.
 */
public class Import {

/**
 * Returns three strings: the count of imported statements, the count of imported transactions, and
 * one message line per file that was skipped or failed.
 */
public static String[] parsujGPC(String soubory, Ucet ucet) {
		
		SimpleDateFormat formatDataGPC = new SimpleDateFormat("ddMMyy");
		
		//rozsekneme zadaný řetězec s cestami na jednotlivé soubory
		List<File> files = rozsekejNaSoubory(soubory);
		
		StringBuilder nezpracovaneSoubory = new StringBuilder();
		int pocetVypisu=0;
		int pocetTransakci=0;
		
		for (File soubor : files) {
			try {
				List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
				// One file can hold several statements. The loop stops at the end of the list or
				// at the first empty line, so anything after an empty line is ignored.
				while (obsah.size() > 0 && obsah.get(0).length() > 0){	//jeden soubor může obsahovat více výpisů, každý začíná hlavičkou 074
					List<Vypis> privalin = new ArrayList<>();
					//TODO: importovat i odlišně pojmenované účty??

					//zpracujeme hlavičku (74 záznam)
					String hlavicka = obsah.remove(0);
					// Every statement must start with a 074 header. Throwing
					// IndexOutOfBoundsException sends the file to the invalid-format handler.
					if(!hlavicka.startsWith("074")) throw new IndexOutOfBoundsException();
				
					Vypis vypis = new Vypis();
					vypis.setUcet(ucet);
					String kodMeny = ucet.getKodMeny();
					Date datumZacatek = null;
					Date datumKonec = null;
					
					//begin read specific format
					BigDecimal pocatecniZustatek  = Utils.formatujBigDecimal(hlavicka.substring(59,60)+hlavicka.substring(45, 57).replace("-","").replace("+","")+"."+hlavicka.substring(57, 59), 15, 2);
					// The balance sign is taken from one character after the amount. Any '-' or
					// '+' inside the twelve digits is stripped, so only that sign character
					// decides. For example, sign "-", digits "000000012345" and "67" give
					// -12345.67.
					BigDecimal konecnyZustatek    = Utils.formatujBigDecimal(hlavicka.substring(74,75)+hlavicka.substring(60, 72).replace("-","").replace("+","")+"."+hlavicka.substring(72, 74), 15, 2);
					// Unlike the balances, the debit digits are not stripped of signs. The result
					// is forced non-positive below, whatever sign the header carries.
					BigDecimal debet              = Utils.formatujBigDecimal(hlavicka.substring(89,90)+hlavicka.substring(75, 87)+"."+hlavicka.substring(87, 89), 15, 2);
					if(debet.compareTo(BigDecimal.ZERO) >0){
						debet=debet.negate();	//na výdaje v databázi chci mít záporné částky
					}
					BigDecimal kredit             = Utils.formatujBigDecimal(hlavicka.substring(104,105)+hlavicka.substring(90, 102)+"."+hlavicka.substring(102, 104), 15, 2);
					if(kredit.compareTo(BigDecimal.ZERO) <0){
						kredit=kredit.negate();	//na příjmy v databázi chci mít kladné částky
					}
					// The statement number is read from three fixed characters. A header shorter
					// than 108 characters throws IndexOutOfBoundsException, and the file is
					// reported as having an invalid format.
					int poradoveCislo= Integer.parseInt(hlavicka.substring(105,108));
					//end read specific format
					
					vypis.setPoradoveCislo(poradoveCislo);
					vypis.setDebet(debet);
					vypis.setKredit(kredit);
					vypis.setPocatecniZustatek(pocatecniZustatek);
					vypis.setKonecnyZustatek(konecnyZustatek);
					
					//zpracujeme řádek (75 záznam)
					List<Transakce> seznamTransakci = new ArrayList<>();
					// The loop ends at the first line that is not a 075 record. That line must be
					// the next statement's 074 header, or an empty line.
					while (obsah.size() > 0 && obsah.get(0).length() > 0 && obsah.get(0).startsWith("075")){

						Transakce transakce = new Transakce();
						String veta75 = obsah.remove(0);
						if(!veta75.startsWith("075")) throw new IndexOutOfBoundsException();

						String cisloUctuString = veta75.substring(19, 35);
						String cisloUctuStringSpravne="";
						// For bank 6800 the 16 digits of the counter-account are reordered into
						// the usual layout. The first six digits form the prefix and the last ten
						// form the number. This order must match the bank's layout exactly.
						if(ucet.getBanka().getKod().equals("6800")){
							//u banky 6800 jsou číslice účtu přeházené, předčíslí je na pozicích 10 až 15
							cisloUctuStringSpravne+=cisloUctuString.charAt(10);
							cisloUctuStringSpravne+=cisloUctuString.charAt(11);
							cisloUctuStringSpravne+=cisloUctuString.charAt(12);
							cisloUctuStringSpravne+=cisloUctuString.charAt(13);
							cisloUctuStringSpravne+=cisloUctuString.charAt(14);
							cisloUctuStringSpravne+=cisloUctuString.charAt(15);
							cisloUctuStringSpravne+=cisloUctuString.charAt(4);
							cisloUctuStringSpravne+=cisloUctuString.charAt(5);
							cisloUctuStringSpravne+=cisloUctuString.charAt(6);
							cisloUctuStringSpravne+=cisloUctuString.charAt(7);
							cisloUctuStringSpravne+=cisloUctuString.charAt(8);
							cisloUctuStringSpravne+=cisloUctuString.charAt(3);
							cisloUctuStringSpravne+=cisloUctuString.charAt(9);
							cisloUctuStringSpravne+=cisloUctuString.charAt(1);
							cisloUctuStringSpravne+=cisloUctuString.charAt(2);
							cisloUctuStringSpravne+=cisloUctuString.charAt(0);
						}
						else{
							cisloUctuStringSpravne=cisloUctuString;
						}
						// Leading zeros are dropped through numeric parsing. A zero prefix is
						// omitted, so "000019" + "0000123456" becomes "19-123456" and "000000" +
						// "0000123456" becomes "123456".
						int predcisli = Integer.valueOf(cisloUctuStringSpravne.substring(0, 6));
						//číslo účtu má až 10 číslic, nevejde se do int
						String cisloProtiuctu         = String.valueOf(Long.parseLong(cisloUctuStringSpravne.substring(6,16)));
						if(predcisli!=0){
							cisloProtiuctu=predcisli+"-"+cisloProtiuctu;
						}
						String kodBanky               = veta75.substring(73,77);
						// Posting codes 1 and 5 make the amount negative. Codes 4 and 5 also mark
						// the transaction as a reversal.
						int kodUctovani=Integer.parseInt(veta75.substring(60,61));
						String storno="";
						if(kodUctovani==4){
							storno="storno debet";
						}
						else if(kodUctovani==5){
							storno="storno kredit";
						}
						// The amount itself is unsigned. Its sign comes only from the posting
						// code.
						BigDecimal castka            = Utils.formatujBigDecimal(veta75.substring(48,58)+"."+veta75.substring(58,60), 15, 2);
						BigDecimal originalniCastka  =null;
						if(kodUctovani==1 || kodUctovani==5){
							castka=castka.negate();	//na výdaje v databázi chci mít záporné částky
						}
						String oznaceni              = veta75.substring(35,48).trim();
						long varSymb;
						// A blank symbol field is stored as 0. A non-blank field that is not
						// numeric throws NumberFormatException and fails the whole file.
						if(veta75.substring(61,71).trim().equals("")) varSymb=0;
						else varSymb        = Long.parseLong(veta75.substring(61,71));
						long varSymb2               = 0;//GPC druhý variabilní symbol nemá
						int konstSymb;
						if(veta75.substring(77,81).trim().equals("")) konstSymb =0;
						else konstSymb       = Integer.parseInt(veta75.substring(77,81));
						long specSymb;
						if(veta75.substring(81,91).trim().equals("")) specSymb = 0;
						else specSymb       = Long.parseLong(veta75.substring(81,91));
						//pokud je datum zaúčtování nulové, použije se datum splatnosti
						Date datumSplatnosti         = formatDataGPC.parse(veta75.substring(122,128));//datum splatnosti
						Date datumZauctovani;
						// A posting date of "000000" falls back to the due date. Any other
						// unparsable date throws ParseException.
						if(veta75.substring(91,97).equals("000000")) datumZauctovani=datumSplatnosti;
						else datumZauctovani         = formatDataGPC.parse(veta75.substring(91,97));//datum zaúčtování
						String poznamka               = veta75.substring(97,117).trim();	//zde může být krátký popis (např. ODCHOZÍ PLATBA DO JINÉ BANKY nebo POPLATEK...)
						String poznamka2= "";	//není pozice
						
						String systemovyPopis="";	//systémový popis podle zkrácené poznámky
						String nazevProtiuctu="";	//GPC název protiúčtu nemá
						// The note field holds only 20 characters, so the bank's standard texts
						// arrive truncated. Known truncations are expanded into the system
						// description and the note is cleared.
						if(poznamka.equals("ODCHOZÍ PLATBA DO JI"))				{	systemovyPopis="ODCHOZÍ PLATBA DO JINÉ BANKY";	poznamka="";}
						else if(poznamka.equals("PŘÍCHOZÍ PLATBA Z JI"))			{	systemovyPopis="PŘÍCHOZÍ PLATBA Z JINÉ BANKY";	poznamka="";}
						else if(poznamka.equals("PŘIPSÁNÍ ÚROKŮ"))					{	systemovyPopis="PŘIPSÁNÍ ÚROKŮ";				poznamka="";}
						else if(poznamka.equals("POPLATEK-PŘEVOD DO J"))			{	systemovyPopis="POPLATEK-PŘEVOD DO JINÉ BANKY";	poznamka="";}
						else if(poznamka.equals("POPLATEK ZA PLATBU D"))			{	systemovyPopis="POPLATEK ZA PLATBU DO JINÉ BANKY";poznamka="";}
						else if(poznamka.equals("POPLATEK ZA TRVALÝ P"))			{	systemovyPopis="POPLATEK ZA TRVALÝ PLATEBNÍ PŘÍKAZ"; poznamka="";}
						else if(poznamka.equals("VRÁCENÍ POPLATKU ZA "))			{	systemovyPopis="VRÁCENÍ POPLATKU ZA ZRUŠENÝ PŘEVOD"; poznamka="";}

						String zpravaAv = "";		//zpráva pro příjemce ze záznamů 076, 078 a 079
						// The optional 076, 078 and 079 records must follow their 075 record in
						// this order. Each one found is consumed and appended, separated by ", ".
						// A record out of order is not consumed and ends the 075 loop.
						if(obsah.size() > 0 && obsah.get(0).length() > 0 && obsah.get(0).startsWith("076")){
							String avPole1 = obsah.remove(0);
							zpravaAv=avPole1.substring(35).trim();
						}
						if(obsah.size() > 0 && obsah.get(0).length() > 0 && obsah.get(0).startsWith("078")){
							String avPole2 = obsah.remove(0);
							if(zpravaAv.length()>0){
								zpravaAv += ", "+avPole2.substring(3).trim();
							}
							else{
								zpravaAv = avPole2.substring(3).trim();
							}
						}
						//může zde být ještě 079 AV
						if(obsah.size() > 0 && obsah.get(0).length() > 0 && obsah.get(0).startsWith("079")){
							String avPole3 = obsah.remove(0);
							if(zpravaAv.length()>0){
								zpravaAv += ", "+avPole3.substring(3).trim();
							}
							else{
								zpravaAv = avPole3.substring(3).trim();
							}
						}
			
						transakce.setCisloProtiuctu(cisloProtiuctu);
						transakce.setKodBanky(kodBanky);
						transakce.setNazevProtiuctu(nazevProtiuctu);

						transakce.setCastka(castka);
						transakce.setOriginalniCastka(originalniCastka);
						transakce.setKodMeny(kodMeny);
						transakce.setKodMenyProtiuctu(kodMeny);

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
					
					vypis.setTransakceList(seznamTransakci);
					
					// The statement period spans the earliest and latest of all due and posting
					// dates. A statement with no transactions gets today's date as both its start
					// and end.
					for (Transakce t : seznamTransakci) {
						if(t.getDatumSplatnosti() != null){
							if(datumZacatek == null){
								datumZacatek = t.getDatumSplatnosti();
							}
							else if(t.getDatumSplatnosti().before(datumZacatek)){
								datumZacatek = t.getDatumSplatnosti();
							}
							if(datumKonec == null){
								datumKonec = t.getDatumSplatnosti();
							}
							else if(t.getDatumSplatnosti().after(datumKonec)){
								datumKonec = t.getDatumSplatnosti();
							}	
						}
				
						if(t.getDatumZauctovani() != null){
							if(datumZacatek == null){
								datumZacatek = t.getDatumZauctovani();
							}
							else if(t.getDatumZauctovani().before(datumZacatek)){
								datumZacatek = t.getDatumZauctovani();
							}
							if(datumKonec == null){
								datumKonec = t.getDatumZauctovani();
							}
							else if(t.getDatumZauctovani().after(datumKonec)){
								datumKonec = t.getDatumZauctovani();
							}
						}
					}
					if(datumZacatek == null){
						datumZacatek = new Date();
						datumKonec = datumZacatek;
					}
					vypis.setDatumZacatek( datumZacatek );
					vypis.setDatumKonec( datumKonec );
						
					privalin.add(vypis);
			
					//zjistím, jestli už tyto transakce byly naimportovány
					boolean naimportovano = false;
					// A statement counts as possibly imported already if any existing statement
					// for the same account matches by date. The user then chooses to import it
					// again or skip it.
					List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
					if(!naimportovanePrivalin.isEmpty()) naimportovano = true;
					if(naimportovano){
						Object[] options = {" Naimportovat ", "Přeskočit"};
						// Closing the dialog returns neither 0 nor 1. In that case naimportovano
						// stays true, so the statement is skipped without a message.
						switch (JOptionPane.showOptionDialog(null, "Soubor "+soubor.getPath()+"\n nebo jeho část už byla pravděpodobně dříve naimportována.\nChcete ho celý resp. danou část nyní naimportovat znovu nebo přeskočit?",
								"Naimportovat nebo přeskočit soubor nebo jeho část?",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null, options,
								options[1])) {
								case 0:
									naimportovano = false;
									break;
								case 1: {
									naimportovano = true;
									nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebo jeho část nebyla naimportována, protože už mohla být naimportována dříve.\n");
									}
									break;
						}
					}
					// Only statements that are actually saved are counted. Statements saved before
					// an error later in the same file stay in the database.
					if(!naimportovano){
						Vypis.pridejPrivalin(privalin);
						pocetVypisu++;
						pocetTransakci += vypis.getTransakceList().size();
					}
				}
			} catch (IOException ex) {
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
		zprava[0]=String.valueOf(pocetVypisu);
		zprava[1]=String.valueOf(pocetTransakci);
		zprava[2]=nezpracovaneSoubory.toString();
		return zprava;
	}

}
