#!/usr/bin/env python3
"""Stands in for the web services the app calls (hosts in ./hosts, mapped to 127.0.0.1 by the JVM).

One server, http on 127.0.0.1:80 and https on 127.0.0.1:443 (cert.pem/key.pem; ports from STUBWEB_HTTP_PORT /
STUBWEB_HTTPS_PORT). Requests are routed by Host header and path; answers are computed from the request and the
files in ./data. Endpoints:
  api.example/weather/index.php?q=<lat,lon|town+Italy>&num_of_days=N   forecast JSON (data.current_condition, data.weather)
  comuni.example/comuni.php?comune=<town>                               YEP / NOPE
  maps.google.com/maps/api/geocode/json?address=<town>                   geocode JSON (results, status)
  bot-api.example/bot.php?phrase=..&from_id=..&rage=N                    chat bot JSON {code, phrase, inc_rage, id}
  collector.example/dataset   POST {"elements":[{lang,label,text}]} -> {"response":"OK"}, kept in $STUBWEB_STATE;
                              GET lists what was received.
  collector.example/sample?name=<file>   POST a WAV sample -> {"response":"OK"}, kept in $STUBWEB_STATE/samples;
                              GET lists what was received.
"""
import csv, datetime, hashlib, json, math, os, random, re, ssl, sys, threading, time, unicodedata
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
STATE = os.environ.get("STUBWEB_STATE", "/tmp/stubweb")
ROUTES = {}


def route(host, path):
    def reg(f):
        ROUTES[(host, path)] = f
        return f
    return reg


def norm(s):
    """lower case, no accents, single spaces: 'Reggio  Calabria' -> 'reggio calabria'"""
    s = unicodedata.normalize("NFKD", s.lower())
    return " ".join("".join(c for c in s if not unicodedata.combining(c)).split())


def rows(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return [r for r in csv.reader(f) if r and not r[0].startswith("#")]


def towns():
    return {r[0]: {"name": r[0], "prov": r[1], "lat": float(r[2]), "lon": float(r[3]), "t_jan": float(r[4]),
                   "t_jul": float(r[5]), "wet": float(r[6]), "wind": float(r[7])} for r in rows("towns.csv")}


def find_town(q):
    """A town by name ('roma', 'roma Italy', 'Roma, Italia') or the nearest to 'lat,lon'; None if unknown."""
    all_towns = towns()
    m = re.fullmatch(r"\s*(-?\d+(?:\.\d+)?)\s*,\s*(-?\d+(?:\.\d+)?)\s*", q)
    if m:
        lat, lon = float(m.group(1)), float(m.group(2))
        return min(all_towns.values(), key=lambda t: (t["lat"] - lat) ** 2 + ((t["lon"] - lon) * math.cos(math.radians(lat))) ** 2)
    return all_towns.get(re.sub(r"[\s,]+(italy|italia)$", "", norm(q)).strip(" ,"))


def label(t):
    return t["name"].title()


def json_answer(obj, status=200):
    return status, "application/json; charset=utf-8", json.dumps(obj).encode()


def text_answer(s, status=200):
    return status, "text/plain; charset=utf-8", s.encode()


# ---- weather: codes of the forecast service, by kind
CODES = {"sun": [113], "cloud": [116, 119, 122], "fog": [143, 248],
         "rain": [176, 263, 266, 293, 296, 299, 302, 305, 308, 353, 356], "storm": [200, 386, 389],
         "snow": [179, 227, 323, 326, 329, 332, 338, 368, 371], "hail": [350, 374]}


def day_weather(t, day):
    """The weather of town t on date day, the same on every call."""
    rng = random.Random(hashlib.sha256(("%s|%s" % (t["name"], day.isoformat())).encode()).digest())
    season = -math.cos(2 * math.pi * (day.timetuple().tm_yday - 15) / 365.0)  # -1 mid January, +1 mid July
    mean = (t["t_jan"] + t["t_jul"]) / 2 + season * (t["t_jul"] - t["t_jan"]) / 2 + rng.uniform(-3, 3)
    spread = rng.uniform(4, 10)
    tmin, tmax = int(round(mean - spread / 2)), int(round(mean + spread / 2))
    if rng.random() < t["wet"]:
        kind = "snow" if tmax <= 2 else "storm" if tmax >= 20 and rng.random() < 0.3 else "hail" if rng.random() < 0.05 else "rain"
    elif tmin <= 4 and rng.random() < 0.15:
        kind = "fog"
    else:
        kind = "sun" if rng.random() < 0.5 else "cloud"
    wet = kind in ("rain", "storm", "snow", "hail")
    return {"date": day.isoformat(), "tempMinC": str(tmin), "tempMaxC": str(tmax),
            "weatherCode": str(rng.choice(CODES[kind])),
            "windspeedKmph": str(max(0, int(round(t["wind"] * rng.uniform(0.3, 2.0) + (8 if kind == "storm" else 0))))),
            "humidity": str(rng.randint(70, 98) if wet else rng.randint(35, 80))}


@route("api.example", "/weather/index.php")
def weather(q, body):
    t = find_town(q.get("q", ""))
    if t is None:
        return json_answer({"data": {"error": [{"msg": "Unable to find any matching weather location to the query submitted!"}]}})
    try:
        days = min(max(int(q.get("num_of_days", "1")), 1), 5)
    except ValueError:
        return json_answer({"data": {"error": [{"msg": "Please specify a valid num_of_days."}]}})
    now = datetime.datetime.now()
    today = day_weather(t, now.date())
    # the hour of the day sets the temperature between the day's minimum (5:00) and maximum (15:00)
    h = (now.hour + now.minute / 60.0 - 5) % 24
    f = h / 10 if h <= 10 else max(0.0, 1 - (h - 10) / 14)
    tmin, tmax = int(today["tempMinC"]), int(today["tempMaxC"])
    current = {"observation_time": now.strftime("%I:%M %p"), "temp_C": str(int(round(tmin + f * (tmax - tmin)))),
               "weatherCode": today["weatherCode"], "windspeedKmph": today["windspeedKmph"], "humidity": today["humidity"]}
    # the forecast days start tomorrow: weather[0] is the next day, weather[N-1] the N-th
    forecast = []
    for i in range(1, days + 1):
        w = day_weather(t, now.date() + datetime.timedelta(days=i))
        del w["humidity"]
        forecast.append(w)
    return json_answer({"data": {"current_condition": [current],
                                 "request": [{"query": "%s, Italy" % label(t), "type": "City"}],
                                 "weather": forecast}})


@route("comuni.example", "/comuni.php")
def comuni(q, body):
    return text_answer("YEP" if norm(q.get("comune", "")) in towns() else "NOPE")


@route("maps.google.com", "/maps/api/geocode/json")
def geocode(q, body):
    if not q.get("address", "").strip():
        return json_answer({"results": [], "status": "INVALID_REQUEST"})
    t = find_town(q["address"])
    if t is None:
        return json_answer({"results": [], "status": "ZERO_RESULTS"})
    return json_answer({"results": [{
        "address_components": [
            {"long_name": label(t), "short_name": label(t), "types": ["locality", "political"]},
            {"long_name": t["prov"], "short_name": t["prov"], "types": ["administrative_area_level_2", "political"]},
            {"long_name": "Italia", "short_name": "IT", "types": ["country", "political"]}],
        "formatted_address": "%s %s, Italia" % (label(t), t["prov"]),
        "geometry": {"location": {"lat": t["lat"], "lng": t["lon"]}, "location_type": "APPROXIMATE"},
        "types": ["locality", "political"]}], "status": "OK"})


# ---- chat bot: codes as the app reads them
BOT_OK, BOT_NO, BOT_ERR, BOT_SERVER = 0, 1, 2, 3


@route("bot-api.example", "/bot.php")
def bot(q, body):
    phrase, state = norm(q.get("phrase", "")), q.get("from_id", "")
    if not phrase or not state or not re.fullmatch(r"-?\d+", q.get("rage", "")):
        return json_answer({"code": BOT_ERR, "phrase": "", "inc_rage": 0, "id": ""})
    rage = int(q["rage"])
    try:
        with open(os.path.join(DATA, "bot.tsv"), encoding="utf-8") as f:
            rules = [l.rstrip("\n").split("\t") for l in f if l.strip() and not l.startswith("#")]
    except OSError:
        return json_answer({"code": BOT_SERVER, "phrase": "", "inc_rage": 0, "id": ""})
    for r_state, min_rage, pattern, next_state, inc_rage, reply in rules:
        m = re.fullmatch(norm(pattern), phrase) if r_state == state and rage >= int(min_rage) else None
        if m:
            return json_answer({"code": BOT_OK, "phrase": m.expand(reply),
                                "inc_rage": int(inc_rage), "id": next_state})
    return json_answer({"code": BOT_NO, "phrase": "", "inc_rage": 0, "id": ""})


# ---- usage collector
lock = threading.Lock()


def kept(path):
    """the lines a collector route has kept in path, read back"""
    with lock:
        return [json.loads(l) for l in open(path, encoding="utf-8")] if os.path.exists(path) else []


@route("collector.example", "/dataset")
def dataset(q, body):
    path = os.path.join(STATE, "dataset.jsonl")
    if body is None:  # GET: what has been received so far
        return json_answer({"elements": kept(path)})
    try:
        elements = json.loads(body.decode("utf-8"))["elements"]
        if not isinstance(elements, list) or not all(isinstance(e, dict) and {"lang", "label", "text"} <= e.keys() for e in elements):
            raise ValueError
    except (ValueError, KeyError, TypeError):
        return json_answer({"response": "ERROR", "msg": "expected {\"elements\":[{lang,label,text}]}"}, 400)
    with lock:
        os.makedirs(STATE, exist_ok=True)
        with open(path, "a", encoding="utf-8") as f:
            for e in elements:
                f.write(json.dumps(dict(e, received=int(time.time()))) + "\n")
    return json_answer({"response": "OK", "received": len(elements)})


@route("collector.example", "/sample")
def sample(q, body):
    path = os.path.join(STATE, "samples.jsonl")
    if body is None:  # GET: what has been received so far
        return json_answer({"samples": kept(path)})
    name = os.path.basename(q.get("name", ""))
    if not name or body[:4] != b"RIFF" or body[8:12] != b"WAVE":
        return json_answer({"response": "ERROR", "msg": "expected a WAV file and ?name=<file>"}, 400)
    with lock:
        os.makedirs(os.path.join(STATE, "samples"), exist_ok=True)
        with open(os.path.join(STATE, "samples", name), "wb") as f:
            f.write(body)
        with open(path, "a", encoding="utf-8") as f:
            f.write(json.dumps({"name": name, "bytes": len(body), "received": int(time.time())}) + "\n")
    return json_answer({"response": "OK", "received": len(body)})


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def answer(self, body):
        # the request line arrives as latin-1: get back its bytes, read them as UTF-8 (raw or %-escaped)
        url = urlsplit(self.path.encode("latin-1").decode("utf-8", "replace"))
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        f = ROUTES.get((host, url.path))
        try:
            status, ctype, out = f(q, body) if f else text_answer("Not Found", 404)
        except Exception as e:  # a fault of the stand-in itself
            status, ctype, out = text_answer("Internal Server Error: %r" % e, 500)
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def do_GET(self):
        self.answer(None)

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s %s\n" % (self.log_date_time_string(), self.headers.get("Host") if hasattr(self, "headers") else "-", fmt % args))


def main():
    http = ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("STUBWEB_HTTP_PORT", 80))), Handler)
    https = ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("STUBWEB_HTTPS_PORT", 443))), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    https.socket = ctx.wrap_socket(https.socket, server_side=True)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    sys.stderr.write("stubs/web listening on 127.0.0.1:%d (http) and :%d (https)\n" % (http.server_port, https.server_port))
    http.serve_forever()


import google  # noqa
import media  # noqa

if __name__ == "__main__":
    main()
