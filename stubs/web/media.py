"""Endpoints of the web stand-in (server.py) for translation, TV, Twitter, soccer, dictionary and trains.

Imported by server.py; every answer is computed from the request, the clock and the files in ./data.
  translate.example/translate?q=<text>&from=it&to=<code>        text/plain, word by word from words.csv; 404 if a
                                                                word or the language is missing
  tv-service.example/tv?action=StaSeraInTv&search=<kind>&key=<k> tonight's schedule (tv.csv) as a JSON array, or NO
  api.twitter.com/1.1/{statuses/home_timeline,statuses/user_timeline,search/tweets,friends/list,
                  account/verify_credentials,statuses/update}.json   REST v1.1 as twitter4j reads it (OAuth token
                                                                required); pbs.twimg.com/profile_images/<id>/<name>.png
  api.twitter.com/oauth/access_token  POST x_auth_username, x_auth_password, x_auth_mode=client_auth (xAuth):
                                                                the signed-in account's access token, form-encoded
  newsfeed.example/categories/get[/<competition>], /footballnews/get, /footballnews/details (header key, url)
  soccer-news.example/news?action=SoccerNews&cont=<offset>&cat=<category>   [titles..., texts...]
  assistant-server.example/rankserver?action=GetRank&cat=<SerieA|...>       [[team, points, played, won, ...], ...]
  www.livescore.com/soccer/<nation>[/<league>[/results/30-days|/fixtures/30-days]]   HTML pages
  api.football-data.org/alpha/soccerseasons/<id>/{fixtures,teams,leagueTable}, /alpha/teams/<id>   JSON
  wwww.sapere.it/sapere/search.html?cerca=dizionari&q=<word>    HTML page, the meaning in the first meta tag
  mobile.viaggiatreno.it/viaggiatreno/mobile/{stazione (POST stazione=..),scheda,tratte}   departures and stops
The soccer season (fixtures, scores, tables) is computed from leagues.csv and teams.csv and the date.
"""
import datetime, hashlib, html, json, os, random, re, struct, threading, zlib
from urllib.parse import parse_qs, quote, unquote
from zoneinfo import ZoneInfo

import __main__
from __main__ import route, json_answer, text_answer, norm, rows, STATE

ROME = ZoneInfo("Europe/Rome")
UTC = datetime.timezone.utc
_req = threading.local()
_PATTERNS = []  # (host, compiled path regex, handler(q, body, match))


# ---- the request behind an answer (headers, path) and routes on a path pattern

def _answer(self, body, _base=__main__.Handler.answer):
    _req.handler = self
    return _base(self, body)


__main__.Handler.answer = _answer


def header(name):
    return _req.handler.headers.get(name)


class _Routes(dict):
    """server.py's route table, answering also the paths of the pattern routes below."""

    def __init__(self, base):
        dict.__init__(self)
        self.base = base

    def __setitem__(self, key, value):
        self.base[key] = value

    def get(self, key, default=None):
        f = self.base.get(key)
        if f is not None:
            return f
        path = re.sub("/+", "/", unquote(key[1]))
        for host, rx, g in _PATTERNS:
            m = rx.fullmatch(path) if host == key[0] else None
            if m:
                return lambda q, body, g=g, m=m: g(q, body, m)
        return default


__main__.ROUTES = _Routes(__main__.ROUTES)


def route_re(host, regex):
    def reg(f):
        _PATTERNS.append((host, re.compile(regex), f))
        return f
    return reg


def html_answer(s, status=200):
    return status, "text/html; charset=utf-8", s.encode()


def seeded(*parts):
    return random.Random(hashlib.sha256("|".join(map(str, parts)).encode()).digest())


def csv_dicts(name, keys):
    return [dict(zip(keys, r)) for r in rows(name)]


# ---- translation: word by word, longest phrase of the table first

@route("translate.example", "/translate")
def translate(q, body):
    table = rows("words.csv")
    langs, words = table[0], {norm(r[0]): r for r in table[1:]}
    src, dst, text = q.get("from", "it"), q.get("to", ""), q.get("q", "").strip()
    if src != "it" or dst not in langs or not text:
        return text_answer("no translation from %s to %s" % (src, dst), 404)
    col, out = langs.index(dst), []
    tokens = re.findall(r"[\w']+|[^\w\s']", text)
    i = 0
    while i < len(tokens):
        if not re.match(r"\w", tokens[i]):  # punctuation stays as it is
            out.append(tokens[i])
            i += 1
            continue
        for n in (3, 2, 1):
            r = words.get(norm(" ".join(tokens[i:i + n])))
            if r is not None and i + n <= len(tokens):
                break
        else:
            return text_answer("no translation of '%s' in %s" % (tokens[i], dst), 404)
        if not r[col]:
            return text_answer("no translation of '%s' in %s" % (r[0], dst), 404)
        out.append(r[col])
        i += n
    s = " ".join(out)
    s = re.sub(r" ([.,;:!?])", r"\1", s)
    if text[0].isupper():
        s = s[0].upper() + s[1:]
    return text_answer(s)


# ---- TV: tonight's schedule

MAIN_CHANNELS = ["rai 1", "rai 2", "rai 3", "rete 4", "canale 5", "italia 1", "la 7"]
CATEGORIES = {"film": "Film", "telefilm": "Telefilm", "serie": "Serie", "serie tv": "Serie", "intrattenimento": "Intrattenimento",
              "informazione": "Informazione", "notizie": "Informazione", "documentario": "Documentario",
              "documentari": "Documentario", "sport": "Sport", "attualita": "Attualita", "ragazzi": "Ragazzi",
              "cartoni": "Ragazzi", "altro": "Altro"}


def tonight():
    day = str(datetime.datetime.now(ROME).isoweekday())
    progs = csv_dicts("tv.csv", ("channel", "days", "time", "title", "category", "description"))
    return [p for p in progs if p["days"] == "*" or day in p["days"]]


def channel_key(s):
    """'Rai  1', 'su rai 1', 'sul canale 5' -> 'rai 1', 'canale 5'"""
    return re.sub(r"^(sul?|canale)\s+(?=\D)", "", norm(s.replace("+", " ")))


@route("tv-service.example", "/tv")
def tv(q, body):
    if q.get("action") != "StaSeraInTv":
        return text_answer("unknown action", 400)
    kind, key, progs = q.get("search", ""), q.get("key", ""), tonight()
    listing = lambda ps: json_answer([json.dumps([p["channel"], p["time"], p["title"]]) for p in ps]) if ps else text_answer("NO")
    if kind == "INFO_CANALE":
        ch = channel_key(key)
        ps = sorted((p for p in progs if norm(p["channel"]) == ch or norm(p["channel"]).replace(" ", "") == ch.replace(" ", "")),
                    key=lambda p: p["time"])
        prime = [p for p in ps if p["time"] >= "20:30"] or ps
        return json_answer([prime[0]["time"], prime[0]["title"], prime[0]["description"]]) if prime else text_answer("NO")
    if kind == "INFO_TUTTO":
        return listing(sorted((p for p in progs if norm(p["channel"]) in MAIN_CHANNELS and "20:30" <= p["time"] < "23:00"),
                              key=lambda p: MAIN_CHANNELS.index(norm(p["channel"]))))
    if kind == "INFO_CAT":
        cat = CATEGORIES.get(norm(key)) or CATEGORIES.get(norm(key).rstrip("i") + "o")
        return listing(sorted((p for p in progs if p["category"] == cat), key=lambda p: (p["time"], p["channel"])))
    if kind in ("INFO_ORA", "INFO_GET_CANALE"):
        k = norm(re.sub(r"[^\w\s']", " ", key))
        hits = [p for p in progs if k and (k in norm(p["title"]) or norm(p["title"]) in k)]
        return json_answer([hits[0]["channel"], hits[0]["time"], hits[0]["title"]]) if hits else text_answer("NO")
    return text_answer("unknown search", 400)


# ---- Twitter REST v1.1 (as twitter4j 4.0.7 calls it)

TW_EPOCH = 1288834974657


def tw_users():
    return {r[0]: {"id": int(r[0]), "screen_name": r[1], "name": r[2], "follow": r[3], "colour": r[4]}
            for r in rows("twitter_users.csv")}


def tw_time(ts):
    return datetime.datetime.fromtimestamp(ts, UTC).strftime("%a %b %d %H:%M:%S +0000 %Y")


def tw_posted_path():
    return os.path.join(STATE, "tweets.jsonl")


def tw_tweets():
    """every tweet, newest first: the data file's (dated back from now) and those posted through the stand-in"""
    users = {u["screen_name"]: u for u in tw_users().values()}
    now = datetime.datetime.now(UTC).timestamp() // 60 * 60
    out = [{"user": users[r[0]], "ts": now - 60 * int(r[1]), "lang": r[2], "text": r[3], "seq": i}
           for i, r in enumerate(rows("tweets.csv"))]
    if os.path.exists(tw_posted_path()):
        with open(tw_posted_path(), encoding="utf-8") as f:
            for i, l in enumerate(f):
                t = json.loads(l)
                out.append({"user": users[t["user"]], "ts": t["ts"], "lang": t["lang"], "text": t["text"], "seq": 1000 + i})
    out.sort(key=lambda t: -t["ts"])
    return out


def tw_user_json(u, following=None):
    base = "pbs.twimg.com/profile_images/%d/%s_normal.png" % (u["id"], u["screen_name"])
    return {"id": u["id"], "id_str": str(u["id"]), "name": u["name"], "screen_name": u["screen_name"], "location": "",
            "description": "", "url": None, "protected": False, "followers_count": 10 + u["id"] % 97,
            "friends_count": sum(1 for v in tw_users().values() if v["follow"] == "yes") if u["follow"] == "self" else 0,
            "listed_count": 0, "created_at": tw_time(1262304000 + u["id"] * 86400), "favourites_count": 0,
            "verified": False, "statuses_count": sum(1 for t in tw_tweets() if t["user"]["id"] == u["id"]),
            "lang": None, "profile_image_url": "http://" + base, "profile_image_url_https": "https://" + base,
            "default_profile_image": False, "following": following if following is not None else u["follow"] == "yes"}


def tw_status_json(t):
    tid = (int(t["ts"] * 1000) - TW_EPOCH) << 22 | t["seq"] % 4096
    tags = [{"text": m.group(1), "indices": [m.start(), m.end()]} for m in re.finditer(r"#(\w+)", t["text"])]
    return {"created_at": tw_time(t["ts"]), "id": tid, "id_str": str(tid), "text": t["text"], "source": "web",
            "truncated": False, "in_reply_to_status_id": None, "in_reply_to_user_id": None,
            "in_reply_to_screen_name": None, "user": tw_user_json(t["user"]), "geo": None, "coordinates": None,
            "place": None, "retweet_count": 0, "favorite_count": 0, "favorited": False, "retweeted": False,
            "lang": t["lang"], "entities": {"hashtags": tags, "symbols": [], "user_mentions": [], "urls": []}}


def tw_error(status, code, message):
    return json_answer({"errors": [{"code": code, "message": message}]}, status)


def tw_self():
    """the signed-in account, if the request carries an OAuth access token"""
    m = re.search(r'oauth_token="([^"]*)"', header("Authorization") or "")
    if not m or not unquote(m.group(1)):
        return None
    return tw_account()


def tw_account():
    """the account the data marks as the user's own"""
    return next(u for u in tw_users().values() if u["follow"] == "self")


def tw_count(q, default, top):
    try:
        return max(1, min(int(q.get("count", default)), top))
    except ValueError:
        return default


def signed(f):
    def check(q, body):
        me = tw_self()
        return f(q, body, me) if me else tw_error(401, 89, "Invalid or expired token.")
    return check


@route("api.twitter.com", "/oauth/access_token")
def tw_access_token(q, body):
    form = {k: v[0] for k, v in parse_qs((body or b"").decode("utf-8")).items()}
    me = tw_account()
    if form.get("x_auth_mode") != "client_auth" or form.get("x_auth_username", "").lower() != me["screen_name"] \
            or not form.get("x_auth_password"):
        return tw_error(401, 32, "Could not authenticate you.")
    h = hashlib.sha256(("%s|%s" % (form["x_auth_username"], form["x_auth_password"])).encode()).hexdigest()
    return text_answer("oauth_token=%d-%s&oauth_token_secret=%s&user_id=%d&screen_name=%s"
                       % (me["id"], h[:32], h[32:], me["id"], me["screen_name"]))


@route("api.twitter.com", "/1.1/account/verify_credentials.json")
@signed
def tw_verify(q, body, me):
    return json_answer(tw_user_json(me))


@route("api.twitter.com", "/1.1/statuses/home_timeline.json")
@signed
def tw_home(q, body, me):
    ts = [t for t in tw_tweets() if t["user"]["follow"] in ("self", "yes")]
    return json_answer([tw_status_json(t) for t in ts[:tw_count(q, 20, 200)]])


@route("api.twitter.com", "/1.1/statuses/user_timeline.json")
@signed
def tw_user_timeline(q, body, me):
    users = tw_users().values()
    u = next((u for u in users if u["screen_name"].lower() == q.get("screen_name", "").lower()
              or str(u["id"]) == q.get("user_id")), None) if ("screen_name" in q or "user_id" in q) else me
    if u is None:
        return tw_error(404, 34, "Sorry, that page does not exist.")
    return json_answer([tw_status_json(t) for t in tw_tweets() if t["user"]["id"] == u["id"]][:tw_count(q, 20, 200)])


@route("api.twitter.com", "/1.1/search/tweets.json")
@signed
def tw_search(q, body, me):
    query = q.get("q", "").strip()
    if not query:
        return tw_error(400, 25, "Query parameters are missing.")
    terms = query.split()
    hits = []
    for t in tw_tweets():
        words = set(w.lower() for w in re.findall(r"#?\w+", t["text"]))
        ok = q.get("lang") in (None, "", t["lang"])
        for term in terms:
            term = term.lower()
            if term.startswith("from:"):
                ok = ok and t["user"]["screen_name"].lower() == term[5:]
            elif term.startswith("#"):
                ok = ok and term in words
            else:
                ok = ok and (term in words or "#" + term in words)
        if ok:
            hits.append(t)
    hits = hits[:tw_count(q, 15, 100)]
    st = [tw_status_json(t) for t in hits]
    max_id = st[0]["id"] if st else 0
    return json_answer({"statuses": st, "search_metadata": {
        "completed_in": 0.01, "max_id": max_id, "max_id_str": str(max_id), "query": quote(query),
        "refresh_url": "?since_id=%d&q=%s&include_entities=1" % (max_id, quote(query)), "count": len(st),
        "since_id": 0, "since_id_str": "0"}})


@route("api.twitter.com", "/1.1/friends/list.json")
@signed
def tw_friends(q, body, me):
    users = tw_users().values()
    who = next((u for u in users if str(u["id"]) == q.get("user_id") or u["screen_name"] == q.get("screen_name")), None) \
        if ("user_id" in q or "screen_name" in q) else me
    if who is None:
        return tw_error(404, 50, "User not found.")
    friends = [tw_user_json(u, True) for u in users if u["follow"] == "yes"] if who["id"] == me["id"] else []
    return json_answer({"users": friends, "next_cursor": 0, "next_cursor_str": "0",
                        "previous_cursor": 0, "previous_cursor_str": "0"})


lock = threading.Lock()


@route("api.twitter.com", "/1.1/statuses/update.json")
@signed
def tw_update(q, body, me):
    if body is None:
        return tw_error(404, 34, "Sorry, that page does not exist.")
    form = {k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}
    text = form.get("status", q.get("status", "")).strip()
    if not text:
        return tw_error(400, 170, "Missing required parameter: status.")
    if len(text) > 280:
        return tw_error(403, 186, "Tweet needs to be a bit shorter.")
    with lock:
        own = [t for t in tw_tweets() if t["user"]["id"] == me["id"]]
        if own and own[0]["text"] == text:
            return tw_error(403, 187, "Status is a duplicate.")
        os.makedirs(STATE, exist_ok=True)
        post = {"user": me["screen_name"], "ts": datetime.datetime.now(UTC).timestamp(), "lang": "it", "text": text}
        with open(tw_posted_path(), "a", encoding="utf-8") as f:
            f.write(json.dumps(post) + "\n")
    t = next(t for t in tw_tweets() if t["user"]["id"] == me["id"] and t["ts"] == post["ts"])
    return json_answer(tw_status_json(t))


def png(w, h, rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) + \
        chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


@route_re("pbs.twimg.com", r"/profile_images/(\d+)/(\w+)_normal\.png")
def tw_image(q, body, m):
    u = tw_users().get(m.group(1))
    if u is None or u["screen_name"] != m.group(2):
        return text_answer("Not Found", 404)
    return 200, "image/png", png(48, 48, bytes.fromhex(u["colour"]))


# ---- soccer news: the news service of SoccerInfo (newsfeed.example) and the older one of SoccerNews

def news_items():
    return csv_dicts("news.csv", ("category", "date", "title", "text"))


def slug(s):
    return re.sub(r"[^a-z0-9]+", "-", norm(s)).strip("-")


def news_categories():
    seen = []
    for n in news_items():
        if n["category"] not in seen:
            seen.append(n["category"])
    return seen


def cat_url(c):
    return "https://newsfeed.example/calcio/" + slug(c)


def keyed(f):
    def check(*args):
        return f(*args) if (header("key") or "").strip() else json_answer({"error": "missing key"}, 401)
    return check


def categories_of(competition):
    c = norm(unquote(competition))
    return [{"name": "Ultime notizie " + n, "url": cat_url(n)} for n in news_categories()
            if not c or re.search(r"\b" + re.escape(c), norm(n))]


@route("newsfeed.example", "/categories/get")
@keyed
def nf_all_categories(q, body):
    return json_answer({"data": categories_of("")})


@route_re("newsfeed.example", r"/categories/get/(.+)")
@keyed
def nf_categories(q, body, m):
    return json_answer({"data": categories_of(m.group(1))})


@route("newsfeed.example", "/footballnews/get")
@keyed
def nf_news(q, body):
    url = header("url") or ""
    items = [(i, n) for i, n in enumerate(n for n in news_items() if cat_url(n["category"]) == url)]
    return json_answer({"data": [{"title": html.escape(n["title"], quote=False), "href": "%s/%d" % (url, i),
                                  "date": n["date"]} for i, n in items]})


@route("newsfeed.example", "/footballnews/details")
@keyed
def nf_details(q, body):
    m = re.fullmatch(r"(.*)/(\d+)", header("url") or "")
    items = [n for n in news_items() if m and cat_url(n["category"]) == m.group(1)]
    if not m or int(m.group(2)) >= len(items):
        return json_answer({"error": "news not found"}, 404)
    n = items[int(m.group(2))]
    return json_answer({"data": {"title": n["title"], "date": n["date"],
                                 "text": "<p>%s</p>" % html.escape(n["text"], quote=False)}})


@route("soccer-news.example", "/news")
def soccer_news(q, body):
    if q.get("action") != "SoccerNews":
        return text_answer("unknown action", 400)
    cat = slug(q.get("cat", ""))
    items = [n for n in news_items() if slug(n["category"]) == cat]
    if not items:
        return json_answer(["Categoria non trovata"])
    try:
        start = int(q.get("cont", "0"))
    except ValueError:
        start = 0
    page = items[start:start + 5]
    if not page:
        return json_answer(["Nessuna altra notizia"])
    return json_answer([html.escape(n["title"], quote=False) for n in page] + [html.escape(n["text"], quote=False) for n in page])


# ---- soccer season: fixtures and scores computed from the leagues, the teams and the clock

def leagues():
    out = {}
    for r in rows("leagues.csv"):
        out[r[0]] = {"key": r[0], "nation": r[1], "slug": r[2], "name": r[3], "fd": r[4], "rank": r[5],
                     "start": datetime.date.fromisoformat(r[6]), "slots": r[7].split()}
    for i, r in enumerate(rows("teams.csv")):
        lg = out[r[0]]
        lg.setdefault("teams", []).append({"name": r[1], "short": r[2], "strength": int(r[3]), "id": 100 + i})
    return out


def poisson(rng, lam):
    k, p, l = 0, 1.0, 2.718281828 ** -lam
    while True:
        p *= rng.random()
        if p < l:
            return k
        k += 1


def season_no(lg, now):
    """which season is on: the league plays one after the other, a matchday a week from the first of leagues.csv"""
    return (now.date() - lg["start"]).days // (7 * 2 * (len(lg["teams"]) - 1))


def season_start(lg, k):
    return lg["start"] + datetime.timedelta(weeks=k * 2 * (len(lg["teams"]) - 1))


def around(lg, now):
    """the matches of the season that is on and of the seasons before and after it"""
    k = season_no(lg, now)
    return sorted(season(lg, k - 1) + season(lg, k) + season(lg, k + 1), key=lambda m: (m["kick"], m["home"]["name"]))


def season(lg, k):
    """every match of the league's season k: round-robin there and back, one matchday a week"""
    teams = list(lg["teams"])
    seeded(lg["key"], k, "draw").shuffle(teams)
    n, matches = len(teams), []
    half = []
    for r in range(n - 1):
        pairs = []
        for i in range(n // 2):
            a, b = teams[i], teams[n - 1 - i]
            pairs.append((a, b) if (r + i) % 2 == 0 else (b, a))
        half.append(pairs)
        teams = [teams[0]] + [teams[-1]] + teams[1:-1]
    rounds = half + [[(b, a) for a, b in pairs] for pairs in half]
    for r, pairs in enumerate(rounds):
        base = datetime.datetime.combine(season_start(lg, k) + datetime.timedelta(days=7 * r), datetime.time(), UTC)
        for i, (h, a) in enumerate(pairs):
            day, hm = lg["slots"][i % len(lg["slots"])].split("/")
            kick = base + datetime.timedelta(days=int(day), hours=int(hm[:2]), minutes=int(hm[3:]))
            rng = seeded(lg["key"], k, r, h["name"], a["name"])
            ratio = (h["strength"] / a["strength"]) ** 1.5
            goals = sorted([(rng.randint(1, 94), "h") for _ in range(poisson(rng, 1.45 * ratio))] +
                           [(rng.randint(1, 94), "a") for _ in range(poisson(rng, 1.15 / ratio))])
            matches.append({"id": (lg["teams"][0]["id"] * 100 + k % 100) * 1000 + r * 20 + i, "season": k, "matchday": r + 1, "home": h,
                            "away": a, "kick": kick, "goals": goals})
    matches.sort(key=lambda m: (m["kick"], m["home"]["name"]))
    return matches


def state(m, now):
    """FINISHED with the score, IN_PLAY with the minute and the score so far, or TIMED"""
    played = (now - m["kick"]).total_seconds() / 60
    if played >= 110:
        minute, st = 999, "FINISHED"
    elif played >= 0:
        minute, st = int(played if played < 45 else 45 if played < 60 else played - 15), "IN_PLAY"
    else:
        return "TIMED", None, None, None
    so_far = [side for t, side in m["goals"] if t <= minute]
    return st, so_far.count("h"), so_far.count("a"), minute


def table(lg, now):
    rowsd = {t["name"]: [t["name"], 0, 0, 0, 0, 0, 0] for t in lg["teams"]}  # name, played, won, draw, lost, gf, ga
    for m in season(lg, season_no(lg, now)):
        st, gh, ga, _ = state(m, now)
        if st != "FINISHED":
            continue
        for t, gf, gs in ((m["home"], gh, ga), (m["away"], ga, gh)):
            r = rowsd[t["name"]]
            r[1] += 1
            r[2 if gf > gs else 3 if gf == gs else 4] += 1
            r[5] += gf
            r[6] += gs
    out = [{"team": r[0], "played": r[1], "won": r[2], "draw": r[3], "lost": r[4], "gf": r[5], "ga": r[6],
            "points": 3 * r[2] + r[3]} for r in rowsd.values()]
    out.sort(key=lambda r: (-r["points"], -(r["gf"] - r["ga"]), -r["gf"], r["team"]))
    return out


@route("assistant-server.example", "/rankserver")
def rankserver(q, body):
    if q.get("action") != "GetRank":
        return text_answer("unknown action", 400)
    lg = next((l for l in leagues().values() if l["rank"] == q.get("cat")), None)
    if lg is None:
        return json_answer(["Nessuna classifica disponibile"])
    return json_answer([[r["team"], str(r["points"]), str(r["played"]), str(r["won"]), str(r["draw"]), str(r["lost"]),
                         str(r["gf"]), str(r["ga"])] for r in table(lg, datetime.datetime.now(UTC))])


# ---- livescore pages

LS_MONTHS = ["January", "February", "March", "April", "May", "June", "July", "August", "September", "October",
             "November", "December"]


def ls_page(title, body):
    return html_answer("<!DOCTYPE html><html><head><title>%s</title></head><body><div class=\"content\">%s</div>"
                       "</body></html>" % (html.escape(title), body))


def ls_rows(lg, matches, now):
    out, last = [], None
    for m in matches:
        d = m["kick"].date()
        if d != last:
            out.append('<div class="row-tall"><div class="left"><a href="/soccer/%s/%s"><span>%s</span></a> - %s</div>'
                       '<div class="right tright">%s %d, %d</div></div>'
                       % (lg["nation"], lg["slug"], lg["name"], lg["nation"].title(), LS_MONTHS[d.month - 1], d.day, d.year))
            last = d
        st, gh, ga, minute = state(m, now)
        when = "FT" if st == "FINISHED" else "%d'" % minute if st == "IN_PLAY" else m["kick"].strftime("%H:%M")
        score = "? - ?" if st == "TIMED" else "%d - %d" % (gh, ga)
        out.append('<div class="row-gray"><div class="min">%s</div><div class="ply name">%s</div><div class="sco">%s</div>'
                   '<div class="ply name">%s</div></div>' % (when, html.escape(m["home"]["name"]), score,
                                                             html.escape(m["away"]["name"])))
    return "".join(out)


def ls_league(nation, sl):
    return next((l for l in leagues().values() if l["nation"] == nation and l["slug"] == sl), None)


@route_re("www.livescore.com", r"/soccer/([a-z-]+)/?")
def ls_nation(q, body, m):
    lgs = [l for l in leagues().values() if l["nation"] == m.group(1)]
    if not lgs:
        return html_answer("<html><body><h1>Page not found</h1></body></html>", 404)
    now, parts = datetime.datetime.now(UTC), []
    for lg in lgs:
        ms = around(lg, now)
        cur = next((x for x in ms if state(x, now)[0] != "FINISHED"), ms[-1])
        parts.append(ls_rows(lg, [x for x in ms if (x["season"], x["matchday"]) == (cur["season"], cur["matchday"])], now))
    return ls_page("Livescore - " + m.group(1).title(), "".join(parts))


@route_re("www.livescore.com", r"/soccer/([a-z-]+)/([a-z0-9-]+)(?:/(results|fixtures)/30-days)?/?")
def ls_league_page(q, body, m):
    lg = ls_league(m.group(1), m.group(2))
    if lg is None:
        return html_answer("<html><body><h1>Page not found</h1></body></html>", 404)
    now = datetime.datetime.now(UTC)
    if m.group(3):
        ms = [x for x in around(lg, now) if (state(x, now)[0] == "FINISHED") == (m.group(3) == "results")
              and abs((x["kick"] - now).days) <= 30]
        if m.group(3) == "results":
            ms.reverse()
        return ls_page("%s %s" % (lg["name"], m.group(3)), ls_rows(lg, ms, now))
    cells = lambda vals: "".join('<div class="pts">%s</div>' % v for v in vals)
    rowsh = ['<div class="row-gray"><div class="pos">#</div><div class="team">Team</div>%s</div>'
             % cells(["P", "W", "D", "L", "GF", "GA", "GD", "Pts"])]
    for i, r in enumerate(table(lg, now)):
        rowsh.append('<div class="row-gray"><div class="pos">%d</div><div class="team">%s</div>%s</div>'
                     % (i + 1, html.escape(r["team"]), cells([r["played"], r["won"], r["draw"], r["lost"], r["gf"],
                                                              r["ga"], r["gf"] - r["ga"], r["points"]])))
    return ls_page(lg["name"], '<div class="ltable">%s</div>' % "".join(rowsh))


# ---- api.football-data.org, API "alpha"

FD = "http://api.football-data.org/alpha"
FD_SEASONS = range(394, 406)


def fd_error(status, msg):
    return json_answer({"error": msg}, status)


def fd_season(sid):
    return next((l for l in leagues().values() if l["fd"] == sid), None)


def fd_fixture(m, now, sid):
    st, gh, ga, _ = state(m, now)
    return {"_links": {"self": {"href": "%s/fixtures/%d" % (FD, m["id"])},
                       "soccerseason": {"href": "%s/soccerseasons/%s" % (FD, sid)},
                       "homeTeam": {"href": "%s/teams/%d" % (FD, m["home"]["id"])},
                       "awayTeam": {"href": "%s/teams/%d" % (FD, m["away"]["id"])}},
            "date": m["kick"].strftime("%Y-%m-%dT%H:%M:%SZ"), "status": st, "matchday": m["matchday"],
            "homeTeamName": m["home"]["name"], "awayTeamName": m["away"]["name"],
            "result": {"goalsHomeTeam": gh, "goalsAwayTeam": ga}}


def fd_team(t):
    return {"_links": {"self": {"href": "%s/teams/%d" % (FD, t["id"])},
                       "fixtures": {"href": "%s/teams/%d/fixtures" % (FD, t["id"])},
                       "players": {"href": "%s/teams/%d/players" % (FD, t["id"])}},
            "name": t["name"], "code": None, "shortName": t["short"], "squadMarketValue": None, "crestUrl": None}


@route_re("api.football-data.org", r"/alpha/soccerseasons/(\d+)/(fixtures|teams|leagueTable)")
def fd_seasons(q, body, m):
    sid, what = m.group(1), m.group(2)
    if int(sid) not in FD_SEASONS:
        return fd_error(404, "The resource you are looking for does not exist.")
    lg, now = fd_season(sid), datetime.datetime.now(UTC)
    links = {"self": {"href": "%s/soccerseasons/%s/%s" % (FD, sid, what)},
             "soccerseason": {"href": "%s/soccerseasons/%s" % (FD, sid)}}
    if what == "teams":
        ts = [fd_team(t) for t in lg["teams"]] if lg else []
        return json_answer({"_links": links, "count": len(ts), "teams": ts})
    if what == "leagueTable":
        if lg is None:
            return fd_error(404, "The resource you are looking for does not exist.")
        ids = {t["name"]: t["id"] for t in lg["teams"]}
        ms, year = season(lg, season_no(lg, now)), season_start(lg, season_no(lg, now)).year
        done = [x["matchday"] for x in ms if state(x, now)[0] == "FINISHED"]
        return json_answer({"_links": links, "leagueCaption": "%s %d/%02d" % (lg["name"], year, (year + 1) % 100),
                            "matchday": max(done) if done else 1, "standing": [
            {"_links": {"team": {"href": "%s/teams/%d" % (FD, ids[r["team"]])}}, "position": i + 1, "teamName": r["team"],
             "playedGames": r["played"], "points": r["points"], "goals": r["gf"], "goalsAgainst": r["ga"],
             "goalDifference": r["gf"] - r["ga"]} for i, r in enumerate(table(lg, now))]})
    ms = around(lg, now) if lg else []
    if "matchday" in q:
        if not q["matchday"].isdigit():
            return fd_error(400, "The value of the filter 'matchday' is not valid.")
        ms = [x for x in season(lg, season_no(lg, now)) if x["matchday"] == int(q["matchday"])] if lg else []
    elif "timeFrame" in q:
        tf = re.fullmatch(r"([pn])([1-9]\d?)", q["timeFrame"])
        if not tf:
            return fd_error(400, "The value of the filter 'timeFrame' is not valid.")
        span = datetime.timedelta(days=int(tf.group(2)))
        if tf.group(1) == "p":
            ms = [x for x in ms if now - span <= x["kick"] and state(x, now)[0] == "FINISHED"]
        else:
            ms = [x for x in ms if now <= x["kick"] <= now + span]
    fx = [fd_fixture(x, now, sid) for x in ms]
    return json_answer({"_links": links, "count": len(fx), "fixtures": fx})


@route_re("api.football-data.org", r"/alpha/teams/(\d+)")
def fd_teams(q, body, m):
    t = next((t for l in leagues().values() for t in l["teams"] if t["id"] == int(m.group(1))), None)
    return json_answer(fd_team(t)) if t else fd_error(404, "The resource you are looking for does not exist.")


# ---- dictionary (the search page of the encyclopedia, as the code spells its host)

@route("wwww.sapere.it", "/sapere/search.html")
def sapere(q, body):
    word = norm(q.get("q", ""))
    hit = next((r for r in rows("dictionary.csv") if norm(r[0]) == word), None) if q.get("cerca") == "dizionari" else None
    if hit is None:
        summary, body_html = "Search result", "<p>Nessun risultato per <b>%s</b></p>" % html.escape(q.get("q", ""))
    else:
        summary = "%s [%s] %s" % (hit[0], hit[1], hit[2])
        if len(summary) > 160:  # the page sums the entry up in at most 160 characters
            summary = summary[:157].rsplit(" ", 1)[0] + "..."
        body_html = "<h1>%s</h1><p>%s</p>" % (html.escape(hit[0]), html.escape(hit[2]))
    return html_answer('<!DOCTYPE html><html><head><meta name="description" content="%s"><title>Dizionario - Sapere.it'
                       '</title></head><body>%s</body></html>' % (html.escape(summary), body_html))


# ---- trains: departures of a station and the stops of a train, from the lines of trains.csv

def train_runs(day):
    """every train of the day: number, category, stops [(station, datetime)]"""
    runs = []
    for cat, first_no, first, last, every, stops in rows("trains.csv"):
        line = [(s.split("@")[0], int(s.split("@")[1])) for s in stops.split("|")]
        total = line[-1][1]
        for rev, seq in ((0, line), (1, [(n, total - t) for n, t in reversed(line)])):
            t0 = datetime.datetime.combine(day, datetime.time.fromisoformat(first), ROME)
            end = datetime.datetime.combine(day, datetime.time.fromisoformat(last), ROME)
            k = 0
            while t0 <= end:
                no = int(first_no) + rev + 2 * k
                delay = seeded("delay", no, day.isoformat()).choice([0, 0, 0, 0, 0, 0, 5, 10, 15, 25])
                runs.append({"no": no, "cat": cat, "delay": delay, "day": day,
                             "stops": [(n, t0 + datetime.timedelta(minutes=m)) for n, m in seq]})
                t0 += datetime.timedelta(minutes=int(every))
                k += 1
    return runs


def stations():
    return sorted({s.split("@")[0] for r in rows("trains.csv") for s in r[5].split("|")})


def vt_page(body):
    return html_answer('<!DOCTYPE html><html><head><title>Viaggiatreno</title></head><body>'
                       '<div class="testata"><h1>Viaggiatreno</h1></div>%s'
                       '<div class="corpocentrale"><a href="/viaggiatreno/mobile/">Nuova ricerca</a></div></body></html>' % body)


@route("mobile.viaggiatreno.it", "/viaggiatreno/mobile/stazione")
def vt_station(q, body):
    form = {k: v[0] for k, v in parse_qs((body or b"").decode("utf-8")).items()}
    asked = norm(form.get("stazione", q.get("stazione", "")))
    names = stations()
    found = [s for s in names if norm(s) == asked] or [s for s in names if asked and norm(s).startswith(asked)]
    if len(found) != 1:
        msg = "Scegli la stazione: " + ", ".join(found) if found else "Nessuna stazione trovata"
        return vt_page('<div class="bloccoerrore">%s</div>' % html.escape(msg))
    st, now = found[0], datetime.datetime.now(ROME)
    deps = []
    for day in (now.date(), now.date() + datetime.timedelta(days=1)):
        for run in train_runs(day):
            for i, (name, t) in enumerate(run["stops"][:-1]):
                if name == st and t + datetime.timedelta(minutes=run["delay"]) >= now:
                    deps.append((t, run))
    deps.sort(key=lambda d: (d[0], d[1]["no"]))
    blocks = []
    for t, run in deps[:10]:
        late = "ritardo %d min" % run["delay"] if run["delay"] else "in orario"
        blocks.append('<div class="bloccorisultato"><a href="scheda?numeroTreno=%d&amp;data=%s">%s %d</a>'
                      '<div class="bloccotreno">Per <strong>%s</strong><br>Delle ore <strong>%s</strong><br>'
                      'Binario previsto: %d<br>%s</div></div>'
                      % (run["no"], run["day"].strftime("%Y%m%d"), run["cat"], run["no"], html.escape(run["stops"][-1][0]),
                         t.strftime("%H:%M"), 1 + run["no"] % 12, late))
    return vt_page('<h2>Partenze da %s</h2>%s' % (html.escape(st), "".join(blocks) or "<p>Nessun treno in partenza</p>"))


def vt_run(q):
    try:
        day = datetime.datetime.strptime(q.get("data", ""), "%Y%m%d").date()
        no = int(q.get("numeroTreno", ""))
    except ValueError:
        return None
    return next((r for r in train_runs(day) if r["no"] == no), None)


@route("mobile.viaggiatreno.it", "/viaggiatreno/mobile/scheda")
def vt_train(q, body):
    run = vt_run(q)
    if run is None:
        return vt_page('<div class="bloccoerrore">Treno non trovato</div>')
    (first, t0), (last, t1) = run["stops"][0], run["stops"][-1]
    return html_answer('<!DOCTYPE html><html><head><title>Viaggiatreno</title></head><body>'
                       '<a href="/viaggiatreno/mobile/tratte?numeroTreno=%d&amp;data=%s">Tutte le fermate</a>'
                       '<h1>%s %d</h1><p>%s %s - %s %s</p><p>%s</p></body></html>'
                       % (run["no"], run["day"].strftime("%Y%m%d"), run["cat"], run["no"], html.escape(first),
                          t0.strftime("%H:%M"), html.escape(last), t1.strftime("%H:%M"),
                          "Ritardo %d min" % run["delay"] if run["delay"] else "In orario"))


@route("mobile.viaggiatreno.it", "/viaggiatreno/mobile/tratte")
def vt_stops(q, body):
    run = vt_run(q)
    if run is None:
        return html_answer("<html><body><p>Treno non trovato</p></body></html>", 404)
    now, out = datetime.datetime.now(ROME), []
    for name, t in run["stops"]:
        done = t + datetime.timedelta(minutes=run["delay"]) <= now
        out.append('<div class="%s"><h2>%s</h2>Orario programmato: <strong>%s</strong></div>'
                   % ("giaeffettuate" if done else "corpocentrale", html.escape(name), t.strftime("%H:%M")))
    return html_answer("<!DOCTYPE html><html><head><title>Viaggiatreno</title></head><body>%s</body></html>" % "".join(out))
