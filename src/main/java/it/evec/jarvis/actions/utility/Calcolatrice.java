/*
 * Turns a spoken Italian calculation request into an arithmetic expression, evaluates it with
 * javaluator's DoubleEvaluator, shows it in the Scout list view and returns a spoken reply. Verify
 * must run before PerformAction: it accepts either a phrase matching one of four command rules or
 * a bare run of number and operator words, and leaves the words in lastCmd with the numberFirst
 * and withoutCommand flags that PerformAction reads. PerformAction drops any command words, maps
 * each word through the static lookup tables, merges runs of number words into digit strings,
 * rewrites logarithms and roots, and evaluates. lastResult survives between calls, so a phrase
 * that opens with an operator continues from the previous answer.
 */
package it.evec.jarvis.actions.utility;

import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fathzer.soft.javaluator.DoubleEvaluator;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.CalculatorUI;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.utils.NumberConverter;
import it.jellyfish.jarvis.utils.StringUtils;
import it.jellyfish.language.natural.Rules;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Calcolatrice implements VerifyAction
{
	protected boolean mustExit = false;
    /**
     * Set by Verify when the whole phrase is the single word "calcolatrice"; PerformAction then
     * only asks for an expression.
     */
    protected boolean isSimpleInfo;
	private static final String TAG = Calcolatrice.class.getName();
	/**
	 * Words of the last accepted phrase, written by Verify or isMathExpression and consumed by
	 * PerformAction and calcolaTabellina.
	 */
	private String[] lastCmd;
	/**
	 * Previous answer, kept across calls so "risultato" and operator-first phrases can reuse it;
	 * Verify sets it to null whenever neither recognition path accepts the phrase.
	 */
	protected Double lastResult;
	private Rules rules;
	protected Rules stopRules;
	/**
	 * False when a bare phrase starts with an operator word such as "diviso", so PerformAction
	 * prefixes "risultato".
	 */
	protected boolean numberFirst = true;
	/**
	 * True for bare expressions, which have no command words to skip; PerformAction clears it
	 * after reading it.
	 */
	protected boolean withoutCommand = false;
	protected boolean doMore = false;
	/**
	 * Shared by stringToMathExpression and the recursive core calls while they decide how a "100"
	 * part joins the digits before it.
	 */
	protected boolean centoFixed = false;
	protected int decimal = 2;
	/**
	 * Count of extra words merged into number tokens during one stringToMathExpression pass; it
	 * keeps the output array packed.
	 */
	protected int jumps = 0;

    /**
     * Results whose magnitude is below 1e-15 are shown as zero, and those beyond ±1e15 are
     * reported as infinite.
     */
    private static double minValZero = 1e-15;
    private static double minInfNeg = -1e15;
    private static double minInfPos = 1e15;

	public Calcolatrice()
	{
		String ruleTabellina = "* tabellina del|di *";
		String ruleQuanto = "* quanto fa *";
		String ruleCalcola = "* calcola *";
		String ruleRadice = "* radice quadrata *";

		// Rule order fixes the ids read through getRuleId: 0 times table, 1 "quanto fa", 2
		// "calcola", 3 "radice quadrata"; PerformAction and calculateOffset depend on it.
		rules = new Rules (new String []{ruleTabellina, ruleQuanto, ruleCalcola, ruleRadice});

		populateMaps ();
	}

	@Override
	public boolean Verify(String[] cmd) 
	{
		boolean ris;

        isSimpleInfo = false;

        //Do a copy to avoid path-through of changes
        String[] cmd1 = Arrays.copyOf (cmd, cmd.length);

		// The copy, not the caller's array, is what isMathExpression rewrites in place and what
		// becomes lastCmd.
		if (rules.Verify(cmd1))
		{
			// A command-led phrase clears what an earlier bare expression left in these flags.
			numberFirst = true;
			withoutCommand = false;
			lastCmd = cmd1;
			ris = true;
		}
		else
		{
			//Provo a vedere se l'espressione è un'espressione matematica.
			ris = isMathExpression(cmd1);
		}
		if (!ris){
			// lastResult is cleared before the "calcolatrice" check, so the info-only phrase also
			// ends any chain of calculations.
			lastResult = null;
            //Check for simple information mode
            if (cmd1.length == 1 && cmd1[0].compareTo("calcolatrice") == 0)
            {
			ris = true;
                isSimpleInfo = true;
            }
        }
		return ris;
	}

	@Override
	public boolean HasQuestion() {
		return false;
	}

	@Override
	public String GetNextQuestion() {
		return null; //Non dovrebbe mai venir chiamato in teoria, visto che non fa mai domande.
	}

	@Override
	public int Results(String[] cmd) {
		return 0;
	}

	@Override
	public String PerformAction() 
	{
		String ris;

        if (isSimpleInfo)
        {
            String msg = "Mi indichi pure l'espressione da calcolare.";
			Scout.getListView().addListElement(msg);
			// The trailing "[" is kept on most spoken replies here.
			return msg + "[";
        }

		
		String resp = "", expression = "";
		Log.i(TAG, "CALCOLATRICE");

		// Id 0 is the times-table rule, which builds its own reply instead of evaluating an
		// expression.
		if (rules.getRuleId() == 0)
		{
			ris = calcolaTabellina();
		}
		else
		{
			try
			{
				//Creo una sottostringa contenente solo l'espressione vera e propria da valutare.
				int offset = 0;
				if (numberFirst)
				{
					Log.d(TAG, "numberFirst è true");
					//In questo caso devo capire qual'è l'offset rispetto all'origine della stringa della prima parola dell'espressione.
					if (withoutCommand)
					{
						Log.d(TAG, "withoutCommand è true");
						withoutCommand = false;
					}
					else
					{
						// Only a command-led phrase reaches this, so the offset skips its leading
						// command words.
						offset = calculateOffset();
						Log.d(TAG, "calcolo offset: " + offset);
					}
				}
				// removeDots rewrites lastCmd in place; the mapped tokens are then joined with
				// single spaces into one expression string.
				expression = StringUtils.join(stringToMathExpression(removeDots(lastCmd), offset), " ", 0);
				// "logaritmo naturale" must be replaced first, or the shorter match would leave
				// "log( naturale". Example: "logaritmo naturale di 5" joins to "logaritmo naturale
				// 5", which becomes "ln(  5" and, after normalize, "ln(  5)".
				expression = expression.replaceAll("logaritmo naturale", "ln(");
				expression = expression.replaceAll("logaritmo", "log(");

				//Converto le radici in potenze, se presenti
				expression = normalize(expression);
				expression = resolveRoots(expression);

				// Example: "diviso 3" gives "/ 3", which becomes "risultato / 3" and then, with
				// lastResult 4.0, "4.0 / 3".
				if (!numberFirst)
					expression = "risultato " + expression;

				if (expression.indexOf("risultato") != -1)
				{
					if (lastResult == null)
					{
						Scout.getListView().addListElement("Non è stato salvato alcun risultato precedente, " + Data.userTitle + ".");
						return "Non è stato salvato alcun risultato precedente, " + Data.userTitle + ".";
					}
					expression = replaceLastResult(expression);
				}

				resp = evaluate(expression);
			}
			catch (Exception ex)
			{
				Log.e(TAG, "Errore nella valutazione dell'espressione", ex);
				Scout.getListView().addListElement("C'è stato qualche problema nel valutare l'espressione, " + Data.userTitle + ".");
				return "C'è stato qualche problema nel valutare l'espressione, " + Data.userTitle + ".[";
			}
			// resp is always a Double string from evaluate, so parsing it back cannot fail here.
			lastResult = Double.parseDouble(resp);

            double tmp = Math.abs(lastResult.doubleValue());
            String expressionText;
            if(tmp < minValZero)
            {
                Logger.d(TAG, "Approssimo il risultato di " + lastResult + " a zero");
                lastResult = 0.0;
                resp = "0.0";
            }
            else if(lastResult > minInfPos)
            {
                lastResult = Double.POSITIVE_INFINITY;
                // Dots become commas so the displayed numbers use the Italian decimal separator.
                String expressionPos = expression.replaceAll("\\.", ",");
                // FlatUI picks the CalculatorUI row; otherwise getViewer shows the whole
                // "expression = result" text in one row.
                if(FlatUI.isFlat())
                {
                    JarvisListView.Viewer v = CalculatorUI.generateViewer(expressionPos, "\u221E");
                    Scout.getListView().addListElement(v);
                }
                else
                    Scout.getListView().addListElement(getViewer(expressionPos + " = \u221E"));
                return "Il risultato è infinito, " + Data.userTitle + ".[";
            }
            else if(lastResult < minInfNeg)
            {
                lastResult = Double.NEGATIVE_INFINITY;
                expressionText = expression.replaceAll("\\.", ",");
                if(FlatUI.isFlat())
                {
                    JarvisListView.Viewer v = CalculatorUI.generateViewer(expressionText, "-\u221E");
                    Scout.getListView().addListElement(v);
                }
                else
                    Scout.getListView().addListElement(getViewer(expressionText + " = -\u221E"));

                return "Il risultato è meno infinito, " + Data.userTitle + ".[";
            }

            String respText = resp.replaceAll("\\.", ",");
            expressionText = expression.replaceAll("\\.", ",");
            if(FlatUI.isFlat())
            {
                JarvisListView.Viewer v = CalculatorUI.generateViewer(expressionText, respText);
                Scout.getListView().addListElement(v);
            }
			else
                Scout.getListView().addListElement(getViewer(expressionText + " = " + respText));

            Logger.d(TAG, String.valueOf(lastResult));
			// The spoken form uses NumberConverter.NumberToText, while the list shows the
			// comma-formatted digits.
			ris = "Il risultato è " + NumberConverter.NumberToText(lastResult) + ", " + Data.userTitle + ".[";
		}

		return ris;
	}

	@Override
	public void Abort() {
		Log.e(TAG, "ABORT!");
		mustExit = true;
	}

	@Override
	public String Info() {
		return "eseguire conti matematici";
	}

	@Override
	public String GetTitle() {
		return "Calcolatrice";
	}

	@Override
	public String GetHelpDescription() {

		return "Jarvis fa i conti per te. Basta chiedergli: \'quanto fa *espressione matematica*\'?. Oppure " +
				"\'calcola *espressione matematica*\'. <br/>" +
				"Ma non solo! Ti baster&agrave; dirgli anche direttamente l'operazione da eseguire che Jarvis sar&agrave; in " +
				"grado di riconoscerla e di calcolarla!<br/>" +
				"Se poi hai bisogno di fare dei conti lunghi, puoi sempre concatenare le operazioni. Ad esempio, " +
				"puoi prima dirgli:<br/><ul><li>2 pi&ugrave; 2</li><li>diviso 3</li></ul>e Jarvis &egrave; in grado di dirti " +
				"il risultato corretto.<br/>Jarvis pu&ograve; eseguire praticamente tutte le funzioni di una calcolatrice " +
				"scientifica, comprese potenze, radici, funzioni trigonometriche e logaritmi.<br/>" +
				"Inoltre, se hai la necessit&agrave; di usare anche il pigreco, basta semplicemente dire " +
				"\'pigreco\' o \'pi\', che Jarvis lo riconoscer&agrave; correttamente!";
	}

	@Override
	public int GetIcon() { return R.drawable.calculator; }

	protected String calcolaTabellina()
	{
		String ris;
		int i = lastCmd.length;
		try
		{
			// If the word before the last one also reads as a number, the number spans several
			// words and is treated as above ten; a non-number there throws and leads to the normal
			// case.
			isNumber(lastCmd[i-2]);
			Scout.getListView().addListElement("Mi spiace, " + Data.userTitle + ", conosco le tabelline solo fino al 10.");
			ris = "Mi spiace, " + Data.userTitle + ", conosco le tabelline solo fino al 10.[";
		}
		catch (Exception ex)
		{
			try
			{
				int number = Integer.parseInt(isNumber(lastCmd[i - 1]));
				if (number <= 10 && number >= 1)
				{
					String tabellina = number + " * 1 = " + String.valueOf(number);
					String letta = tabellina + ";";
					// Rows for multipliers 2 to 10 follow the first row; the displayed text
					// separates rows with newlines and the spoken text ends each row with ";".
					// Example: number 3 gives "3 * 1 = 3" through "3 * 10 = 30".
					for (int j = 1; j < 10; j++)
					{
						String line = "\n" + number + " * " + (j + 1) + " = " + String.valueOf((j + 1) * number);
						tabellina += line;
						letta += line + ";";
					}

					Scout.getListView().addListElement(getViewer(tabellina));
					ris = letta + "[";
				}
				else
				{
					Scout.getListView().addListElement("Mi spiace, " + Data.userTitle + ", conosco le tabelline solo fino al 10.");
					ris = "Mi spiace, " + Data.userTitle + ", conosco le tabelline solo fino al 10.[";
				}
			}
			catch (Exception ex2)
			{
				Scout.getListView().addListElement("C'è stato qualche problema nel valutare l'espressione, " + Data.userTitle + ".");
				ris = "C'è stato qualche problema nel valutare l'espressione, " + Data.userTitle + ".[";
			}
		}

		return ris;
	}

	/**
	 * Each row inflates R.layout.calc_view and sets the text in the calcolatrice.ttf asset font.
	 */
	private JarvisListView.Viewer getViewer(final String expr)
	{
		return new JarvisListView.Viewer()
				{
					@Override
					public View getView(JarvisListView.Viewer viewer, LayoutInflater inflater, int position, View convertView, ViewGroup parent)
					{
						View rowView = inflater.inflate(R.layout.calc_view, parent, false);
						TextView text = (TextView)rowView.findViewById(R.id.expr);
						text.setText(expr);

						Typeface type = Typeface.createFromAsset(Scout.getContext().getAssets(),"Fonts/calcolatrice.ttf");
						text.setTypeface(type);

						return rowView;
					}
				};
	}

	protected String[] removeDots(String[] expr)
	{
		for (int i = 0; i < expr.length; i++)
		{
			// The character class strips every literal dot, so "1.000" becomes "1000"; a spoken
			// decimal point arrives as the word "virgola" instead.
			expr[i] = expr[i].replaceAll("[.]", "");
		}

		return expr;
	}

	/**
	 * This is the number of leading command words to skip: two for "quanto fa", one for
	 * "calcola", none for "radice quadrata", which is part of the expression. It assumes the
	 * command starts the phrase.
	 */
	protected int calculateOffset()
	{
		switch (rules.getRuleId())
		{
			case 1: return 2;
			case 3: return 0;
			case 2: return 1;
			// Rule 0 never reaches here, since PerformAction sends it to calcolaTabellina.
			default: return -1;
		}
	}

	protected String replaceLastResult(String expression)
	{
		// Example: with lastResult 4.0, "risultato * 2" becomes "4.0 * 2".
		return expression.replaceAll("risultato", String.valueOf(lastResult));
	}

	/**
	 * Each "radice" becomes an opening "(" and the matching closings are appended at the end in
	 * reverse order, so every root runs to the end of the expression. Example: "radice cubica 8 +
	 * radice quadrata 4" becomes "( 8 + ( 4)^(1/2))^(1/3)". A bare "radice" counts as a square
	 * root.
	 */
	protected String resolveRoots(String resp)
	{
		int num = countMatches(resp, "radice");
		boolean[] isCubic = new boolean[num];
		for (int i = 0; i < isCubic.length; i++)
		{
			int index = resp.indexOf("radice");
			// When no "radice cubica" remains, indexOf gives -1, which never equals a found
			// position.
			if (index == resp.indexOf("radice cubica"))
			{
				isCubic[i] = true;
				resp = resp.replaceFirst("radice cubica", "(");
			}
			else if (index == resp.indexOf("radice quadrata"))
			{
				isCubic[i] = false;
				resp = resp.replaceFirst("radice quadrata", "(");
			}
			else
			{
				isCubic[i] = false;
				resp = resp.replaceFirst("radice", "(");
			}

		}
		int i = num;
		for (; i > 0; i--)
		{
			if (isCubic[i-1])
				resp = resp +")^(1/3)";
			else
				resp = resp +")^(1/2)";
		}
		return resp;
	}

	protected String normalize(String resp)
	{
		// Only opening parentheses are counted, and one ")" per "(" is appended at the end; "sin(
		// 30" becomes "sin( 30)".
		int i = countMatches(resp, "(");
		for (int k = 0; k < i; k++)
		{
			resp = resp + ")";
		}
		Log.i(TAG, "nomalized " + resp);
		return resp;
	}

	/**
	 * Each math word maps straight to its token; a non-math word starts a number, and core folds
	 * the following non-math words into it. Example: "2", "mila", "più", "3" gives "2000", "+",
	 * "3", with the last slot of the four left null.
	 */
	protected String[] stringToMathExpression(String[] expression, int offset)
	{
		String[] result = new String[expression.length - offset];
		jumps = 0;
		for (int i = offset; i < expression.length; i++)
		{
			Log.d(TAG, expression[i]);

			boolean end = false;
			String tmp = findMathChar(expression[i]);

			if (tmp != null)
			{
				result[i - offset - jumps] = tmp;
			}
			else
			{
				//Cerco il caratere matematico successivo
				String isNextChar = null;
				if (!(i >= expression.length - 1))
					isNextChar = findMathChar(expression[i + 1]);
				else
					end = true;

				//Processo l'elemento corrente della stringa
				String current = process(expression[i]);

				// Merging happens only when a next word exists and is not itself a math word.
				if (!end && isNextChar == null)
				{
					int temp = jumps;
					String next = core(expression, i);
					// When the next part is "100" and the current part has fewer than two
					// characters, only "00" is appended, so "2" followed by "100" yields "200".
					if (next.equals("100"))
					{
						if (current.length() < 2)
						{
							if (!centoFixed)
								next = "00";
						}
						else
							centoFixed = true;
					}
					else
						centoFixed = false;

					// Before appending, NumberConverter.rstrip gets current, '0' and next's
					// length, so trailing zeros can give way to the digits of next; "." and parts
					// starting with zero are appended unchanged.
					if ((current.length() > 2) && (!next.equals(".")) && !next.startsWith("0"))
						//Se l'elemento attuale ha virgola o lunghezza superiore a due, devo tagliare gli zeri
						current = NumberConverter.rstrip(current, '0', next.length());

					if (!current.equals(""))
						centoFixed = false;

					current += next;
					// temp holds jumps from before core, so i skips exactly the words merged in
					// this step.
					i += (jumps - temp);
				}

				// Subtracting every jump so far packs tokens from index 0 with no gaps left by
				// merged words.
				result[i - offset - jumps] = current;
			}

		}

		return result;
	}

	/**
	 * Consumes word i+1 and, while the word after it exists and is not a math word, recurses,
	 * returning the whole run concatenated under the same "100" and zero-trimming rules.
	 */
	protected String core(String[] expression, int i)
	{
		jumps++;
		String current = process(expression[i+1]);

		if (i < expression.length - 2 && findMathChar(expression[i + 2]) == null)
		{
			String next = core(expression, i+1);
			if (next.equals("100"))
			{
				if (current.length() < 2)
				{
					if (!centoFixed)
						next = "00";
				}
				else
					centoFixed = true;
			}
			else
				centoFixed = false;

			if ((current.length() > 2) && (!next.equals(".")) && !next.startsWith("0"))
				//Se l'elemento attuale ha virgola o lunghezza superiore a due, devo tagliare gli zeri
				current = NumberConverter.rstrip(current, '0', next.length());

			if (!current.equals(""))
				centoFixed = false;

			current += next;

		}

		return current;
	}

	/**
	 * Lookup order is operators, ignored words, constants, then functions; null means the word is
	 * in none of them, which callers take as a number or an unknown word.
	 */
	protected String findMathChar(String entity)
	{
		String s = mathChars.get(entity);
		if (s == null)
			s = ignores.get(entity);
		if (s == null)
			s = consts.get(entity);
		if (s == null)
			s = methods.get(entity);

		return s;
	}

	/**
	 * Truncates rather than rounds to decimal digits after the point: "3.14159" becomes "3.14",
	 * while "3.1" is returned unchanged.
	 */
	protected String normalizeRes(String resp) {
		int ind = resp.indexOf(".");
		if (ind > -1 && ind < (resp.length() - decimal))
			return resp.substring(0, decimal + ind + 1);
		else
			return resp;
	}

	/**
	 * Unlike isNumber, a word that neither parses nor converts is returned unchanged instead of
	 * failing.
	 */
	protected String process(String entity)
	{
		//Converto virgola in punto, se presente
		if (entity.equals("virgola"))
			entity = ".";

		//Converto "mila" in 000
		else if (entity.equals("mila"))
			entity = "000";

		else try
		{
			//Caso in cui la parola corrente è un numero
			Integer.parseInt(entity);
		}
		catch (NumberFormatException e)
		{
			//Caso in cui la parola corrente è un numero scritto a lettere
			try
			{
				entity = String.valueOf(NumberConverter.converter(entity));
			}
			catch (Exception exe)
			{}
		}
		return entity;
	}

	public String evaluate(String expression)
	{
		DoubleEvaluator evaluator = new DoubleEvaluator();
		double tmp = evaluator.evaluate(expression).doubleValue();
		Logger.d(TAG, "prima di round: " + tmp);

		String s = String.valueOf(tmp);
		// Double.toString uses E notation below 1e-3 and from 1e7 up; such strings skip the
		// two-decimal rounding, so tiny values such as 1.0E-5 keep their digits. Otherwise 2/3
		// gives 66.67 after scaling, which rounds to 67, giving 0.67.
		if (!s.contains("E"))
		{
			tmp *= 100;
			tmp = Math.round(tmp);
			tmp /= 100;
			s = String.valueOf(tmp);
		}
		return s;
	}

	//Mappa gli elementi della tabella divisi per tipologia
	protected static Map<String, String> mathChars = new HashMap<>();
	protected static Map<String, String> ignores = new HashMap<>();
	protected static Map<String, String> methods = new HashMap<>();
	protected static Map<String, String> consts = new HashMap<>();

	protected static void populateMaps()
	{
		//Operazioni
		mathChars.put("per", "*");
		mathChars.put("più", "+");
		mathChars.put("piu", "+");
		mathChars.put("meno", "-");
		mathChars.put("diviso", "/");
		// "alla" opens a parenthesis that normalize closes at the end, so the exponent covers
		// everything after it.
		mathChars.put("alla", "^(");
		mathChars.put("fratto", "/");
		mathChars.put("modulo", "%");

		//Costanti
		consts.put("e", "e");
		consts.put("pi", "pi");
		consts.put("p", "pi");
		// "greco" maps to an empty token so "pi greco" reduces to "pi".
		consts.put("greco", "");
		consts.put("pigreco", "pi");
		consts.put("risultato", "risultato");

		//Metodi
		methods.put("seno", "sin(");
		methods.put("coseno", "cos(");
		methods.put("tangente", "tan(");
		methods.put("arcoseno", "asin(");
		methods.put("arcocoseno", "acos(");
		methods.put("arcotangente", "atan(");
		methods.put("logaritmo", "logaritmo");
		methods.put("radice", "radice");//Non fare la replace



		//Da ignorare
		ignores.put("quadrata", "quadrata");
		ignores.put("cubica", "cubica");
		ignores.put("naturale", "naturale");
		ignores.put("di", "");
		ignores.put("il", "");
		ignores.put("la", "");
	}


	/**
	 * Counts non-overlapping occurrences; a null or empty string or substring gives 0.
	 */
	public static int countMatches(String str, String sub) {
		if (isEmpty(str) || isEmpty(sub)) {
			return 0;
		}
		int count = 0;
		int idx = 0;
		while ((idx = str.indexOf(sub, idx)) != -1) {
			count++;
			idx += sub.length();
		}
		return count;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Like process, but also maps words starting with "miliard" or "milion" to zeros, and lets any
	 * exception from NumberConverter.converter escape; callers use that exception as the "not a
	 * number" signal.
	 */
	protected String isNumber(String entity) throws Exception
	{
		if (entity.equals("mila"))
			entity = "000";
		else if (entity.startsWith("miliard"))
			entity = "000000000";
		else if (entity.startsWith("milion"))
			entity = "000000";
		else
		{
			try
			{
				//Caso in cui la parola corrente è un numero
				Integer.parseInt(entity);
			}
			catch (NumberFormatException e)
			{
				//Caso in cui la parola corrente è un numero scritto a lettere
				entity = String.valueOf(NumberConverter.converter(entity));
			}
		}

		return entity;
	}

	protected boolean isMathExpression(String[] cmd)
	{
		boolean ris = false;
		if (cmd.length > 1)
		{
			for (int i = 0; i < cmd.length; i++)
			{
				// "punto" is rewritten as "virgola" so either word can serve as the decimal
				// separator.
				cmd[i] = cmd[i].replace("punto", "virgola");
				if (findMathChar(cmd[i]) != null)
					continue;
				else
				{
					try
					{
						cmd[i] = isNumber(cmd[i]);
					}
					catch (Exception e)
					{
						// Apart from math words and numbers, only "virgola" is accepted; any other
						// word rejects the whole phrase.
						if (cmd[i].equals("virgola"))
							continue;
						else
							return ris;
					}
				}
			}

			String entity = cmd[0];
			try
			{
				//Caso in cui la parola corrente è un numero
				cmd[0] = isNumber(cmd[0]);

				withoutCommand = true;
				lastCmd = cmd;
				numberFirst = true;
				ris = true;
			}
			catch (Exception exe)
			{
				if (consts.get(entity) != null || methods.get(entity) != null)
				{
					numberFirst = true;
					withoutCommand = true;
					lastCmd = cmd;
					ris = true;
				}
				else
				{
					numberFirst = false;
					withoutCommand = true;
					lastCmd = cmd;
					ris = true;
				}
			}
		}
		return ris;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.CALCULATOR";
	}
}
