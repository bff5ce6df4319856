/*
 * SQLite helper for a table of question and answer pairs. onCreate builds the table and seeds it
 * once, and GetRandomColmo opens the database, picks one random row and closes everything again.
 * Each call to GetRandomColmo makes its own helper, so no connection is shared between calls.
 */
package it.evec.jarvis.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FreddureHelper extends SQLiteOpenHelper {

	public static final String TABLE_COLMI = "colmi";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_Q = "question";
	public static final String COLUMN_A = "answer";

	private static final String DATABASE_NAME = "freddure.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * SQLite assigns the id, which is why the inserts below name only the question and answer
	 * columns; nothing else is unique, so a question may appear more than once.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_COLMI + "(" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_Q
			+ " varchar(128), " 
			+ COLUMN_A + " varchar(128) );";

	/**
	 * Random() gives each row a random sort key and LIMIT 1 keeps the first, so each call is
	 * independent and the same row can come back on consecutive calls.
	 */
	private static final String SELECT_QUERY = "SELECT * FROM " + TABLE_COLMI + " ORDER BY " + "Random() LIMIT 1;";

	public FreddureHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file is first created, inside the helper's creation transaction,
	 * so the seed rows exist before the first query returns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String query = "";

		query = DATABASE_CREATE;
		db.execSQL(query);

		// Prefix shared by every seed row; values are spliced into single-quoted SQL literals, so
		// they must contain no unescaped single quote.
		query = "INSERT INTO " + TABLE_COLMI + " (" + COLUMN_Q + ", "
				+ COLUMN_A + ") VALUES (";
		db.execSQL(query+"'un fabbro?','Avere una memoria di ferro');");
		// The backslash-escaped quotes are Java escapes, so SQL receives plain double-quote
		// characters inside the single-quoted literal.
		db.execSQL(query+"'un tipo irascibile?','Chiamarsi \"Placido\"');");
		db.execSQL(query+"'un falegname?','Essere licenziato in tronco');");
		db.execSQL(query+"'il cantante Zucchero?','Bere un caffè amaro');");
		db.execSQL(query+"'un computer?','Non avere programmi per la sera');");
		db.execSQL(query+"'un tipo pieno di sè?','Chiamarsi \"Modesto\"');");
		db.execSQL(query+"'due scheletri?','Essere amici per la pelle');");
		db.execSQL(query+"'il sole?','Avere la luna storta');");
		db.execSQL(query+"'il  di una sarta?','Perdere il filo del discorso');");
		db.execSQL(query+"'un insegnante di musica?','Mettere una nota all allievo');");
		db.execSQL(query+"'un orso bianco?','Chiamarsi Bruno');");
		db.execSQL(query+"'un stiratrice?','Prendere una brutta piega');");
		db.execSQL(query+"'un riccio?','Non saper dire battute pungenti');");
		db.execSQL(query+"'una disoccupata?','Chiamarsi Assunta');");
		db.execSQL(query+"'un astronauta?','Avere poco spazio');");
		db.execSQL(query+"'un muratore?','Mettere una pietra sul passato');");
		db.execSQL(query+"'un pettine?','Avere mal di denti');");
		db.execSQL(query+"'del calzolaio?','Trovare un concorrente che gli faccia le scarpe');");
		db.execSQL(query+"'un fotografo?','Avere il figlio sottosviluppato');");
		db.execSQL(query+"'un musicista?','Non capire un piffero');");
		db.execSQL(query+"'un  piccione?',' Avere la  pelle  d oca');");
		db.execSQL(query+"' un serpente?','Sentirsi a terra');");
		db.execSQL(query+"'un callista?','Avere gente fra i piedi');");
		db.execSQL(query+"'un pizzaiolo?','Avere la moglie che si chiama margherita');");
		db.execSQL(query+"'un carabiniere?','Arrestare il cemento prima che sia armato');");
		db.execSQL(query+"'un insegnante di diritto?','Abitare in Via della Costituzione');");
		db.execSQL(query+"'una zanzara?','Andare a Mosca in vespa');");
		db.execSQL(query+"'un barista?','Non riuscire a darla a bere a nessuno');");
		db.execSQL(query+"'due persone magrissime?','Essere amiche per la pelle');");
		db.execSQL(query+"'un orologio?','Perdere tempo girando');");
		db.execSQL(query+"'un dipendente ENEL?','Essere in bolletta');");
		db.execSQL(query+"'una fata?','Soffrire del colpo della strega');");
		db.execSQL(query+"'un pesce?','Avere una gran sete');");
		db.execSQL(query+"'un pompiere innamorato?','Avere un ritorno di fiamma');");
		db.execSQL(query+"'una cintura?','Prendere in giro i passanti per tutta la vita');");
		db.execSQL(query+"'un boia?','Non riuscire ad ammazzare il tempo');");
		db.execSQL(query+"'un orologiaio?','Avere delle figlie sveglie');");
		db.execSQL(query+"'una donna ricca?','Esprimersi con parole povere');");
		db.execSQL(query+"'un giardiniere?','Rimanere al verde');");
		db.execSQL(query+"'dell idraulico?','Non capire un tubo');");
		db.execSQL(query+"'un fruttivendolo?','Non capire  un cavolo');");
		db.execSQL(query+"'un chitarrista in concerto?','Tagliare la corda');");
		// Same question as an earlier row with a different answer; both rows are kept because only
		// id is unique.
		db.execSQL(query+"'un muratore?','Firmare le sue opere in calce');");
		db.execSQL(query+"'un agnello?','Avere una fame da lupi');");
		db.execSQL(query+"'un sub?','Perdersi in un bicchiere di acqua');");
		db.execSQL(query+"'del canguro?','Avere le borse sotto gli occhi');");
		db.execSQL(query+"'un barista?','Ritirarsi in un convento per fare il cappuccino');");
		db.execSQL(query+"'del postino?','Perdere la posta in gioco');");
		db.execSQL(query+"'un falegname?','Avere un figlio che non capisce una sega');");
		db.execSQL(query+"'un calvo?','Avere un diavolo per capello');");
		db.execSQL(query+"'un astronauta?','Avere gli occhi fuori delle orbite');");
		db.execSQL(query+"'un pescatore?','Avere una moglie sarda che si chiama Alice');");
		db.execSQL(query+"'un ape?','Andare in luna di miele');");
		db.execSQL(query+"'un calciatore?','Fare  il  portiere  di notte');");		
		
	}

	/**
	 * Does nothing, so with the version fixed at 1 the seed rows are written once per database
	 * file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Estrae un colmo a caso: domanda e risposta finiscono in values[0] e values[1],
	 * viene restituito l'id.
	 */
	public static int GetRandomColmo(Context context, String[] values){
		// A fresh helper per call; on a new install its first getReadableDatabase triggers
		// onCreate and the seeding above.
		FreddureHelper helper = new FreddureHelper(context);
		Cursor cursor = helper.getReadableDatabase().rawQuery(SELECT_QUERY, null);
		// The result of moveToFirst is not checked, so this relies on the table holding at least
		// one row.
		cursor.moveToFirst();
		// SELECT * returns columns in CREATE order: 0 is id, 1 the question, 2 the answer; values
		// therefore needs a length of at least 2.
		int id = cursor.getInt(0);
		values[0] = cursor.getString(1);
		values[1] = cursor.getString(2);
		// The cursor is closed before the helper, so the database is released only after reading
		// ends.
		cursor.close();
		helper.close();
		return id;
	}

}
