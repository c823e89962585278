/*
 * Stand-in (substituto) do servidor de versões, que não está disponível aqui: um servidor HTTPS
 * pequeno, só com o JDK, para rodar e testar o cliente nesta máquina. A chave fica em
 * stubs/servidor.p12 (o certificado é o que o cliente leva em /certificados) e as respostas são
 * calculadas, a cada pedido, dos arquivos de stubs/dados.
 *
 * Uso, da raiz do projeto: java stubs/ServidorVersao.java PORTA
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorVersao {

    private static final Path DADOS = Paths.get("stubs", "dados");

    /** As 13 colunas de orgaos.txt depois da primeira (S na lista de teste); url é calculada. */
    private static final String[] TAGS = { "codigo_comp", "nome_comp", "codigo_orgao", "nome_orgao", "sigla_orgao",
            "alias", "telefone_suporte", "email_suporte", "site_orgao", "orgao_independente", "setor_resp",
            "sigla_setor_resp", "versao_receptor" };

    private static Path recebidos;

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        recebidos = Files.createTempDirectory("recebidos");

        char[] senha = "servidor".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "servidor.p12"))) {
            keyStore.load(in, senha);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, senha);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ServidorVersao::atender);
        // um pedido que não termina não prende os outros
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Servidor de versões substituto em https://localhost:" + porta + "/servico/");
    }

    private static void atender(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getPath();
            Map<String, String> parametros = parametros(troca.getRequestURI().getQuery());
            if (caminho.startsWith("/computador/")) {
                computador(troca, caminho.substring("/computador/".length()));
                return;
            }
            switch (caminho.substring(caminho.lastIndexOf('/') + 1)) {
            case "":
                if (parametros.containsKey("testaconexao")) {
                    enviar(troca, 200, "ok".getBytes(StandardCharsets.UTF_8));
                } else {
                    enviar(troca, 404, new byte[0]);
                }
                break;
            case "versao":
                texto(troca, "<rsp>" + estadoVersao(parametros.get("versao"), parametros.get("codigo")) + "</rsp>");
                break;
            case "download":
                pacote(troca, parametros.get("codigo"));
                break;
            case "mensagens":
                texto(troca, mensagens(parametros.get("codigo")));
                break;
            case "orgaos":
                texto(troca, orgaos(troca.getRequestHeaders().getFirst("Host"), "1".equals(parametros.get("T"))));
                break;
            default:
                enviar(troca, 404, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            enviar(troca, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            troca.close();
        }
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> parametros = new HashMap<>();
        if (query != null) {
            for (String par : query.split("&")) {
                String[] chaveValor = par.split("=", 2);
                parametros.put(chaveValor[0], chaveValor.length > 1 ? chaveValor[1] : "");
            }
        }
        return parametros;
    }

    /** A pasta do pacote do código, ou null para um código que não é nome simples de pasta. */
    private static Path pastaPacote(String codigo) {
        return codigo != null && codigo.matches("\\w+") ? DADOS.resolve("pacotes").resolve(codigo) : null;
    }

    /** Linhas "chave TAB valor", como o cliente lê versao.txt. */
    private static Map<String, String> config(Path arquivo) throws IOException {
        Map<String, String> config = new HashMap<>();
        for (String linha : Files.readAllLines(arquivo)) {
            String[] campos = linha.split("\t");
            if (campos.length == 2) {
                config.put(campos[0].trim(), campos[1].trim());
            }
        }
        return config;
    }

    private static String estadoVersao(String versao, String codigo) throws IOException {
        Path pasta = pastaPacote(codigo);
        if (pasta == null || !Files.exists(pasta.resolve("versao.txt"))) {
            return "invalida";
        }
        Map<String, String> config = config(pasta.resolve("versao.txt"));
        String atual = config.get("versao");
        if (atual.equals(versao)) {
            return "ok";
        }
        if (config.containsKey("minima") && compara(versao, config.get("minima")) < 0) {
            return "invalida";
        }
        boolean temPacote;
        try (Stream<Path> arquivos = Files.list(pasta)) {
            temPacote = arquivos.anyMatch(p -> !p.getFileName().toString().equals("versao.txt"));
        }
        return compara(versao, atual) < 0 && temPacote ? "atualizavel" : "desatualizada";
    }

    /** Compara parte a parte, como números; uma parte que falta vale 0 e uma que não é número, -1. */
    private static int compara(String a, String b) {
        String[] partesA = String.valueOf(a).split("\\.");
        String[] partesB = b.split("\\.");
        for (int i = 0; i < Math.max(partesA.length, partesB.length); i++) {
            int diferenca = Integer.compare(parte(partesA, i), parte(partesB, i));
            if (diferenca != 0) {
                return diferenca;
            }
        }
        return 0;
    }

    private static int parte(String[] partes, int i) {
        if (i >= partes.length) {
            return 0;
        }
        return partes[i].matches("\\d+") ? Integer.parseInt(partes[i]) : -1;
    }

    /** A pasta do pacote compactada, com o nome do código em minúsculas. */
    private static void pacote(HttpExchange troca, String codigo) throws IOException {
        Path pasta = pastaPacote(codigo);
        if (pasta == null || !Files.isDirectory(pasta)) {
            enviar(troca, 404, new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> arquivos = Files.list(pasta)) {
            for (Path arquivo : arquivos.sorted().collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry(arquivo.getFileName().toString()));
                Files.copy(arquivo, zip);
                zip.closeEntry();
            }
        }
        troca.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + codigo.toLowerCase() + ".zip");
        enviar(troca, 200, bytes.toByteArray());
    }

    /** mensagens.txt: codigo TAB msgid TAB texto. */
    private static String mensagens(String codigo) throws IOException {
        StringBuilder mensagens = new StringBuilder();
        for (String linha : Files.readAllLines(DADOS.resolve("mensagens.txt"))) {
            String[] campos = linha.split("\t", 3);
            if (campos.length == 3 && campos[0].equals(codigo)) {
                mensagens.append("<mensagem><msg>").append(campos[2]).append("</msg><msgid>").append(campos[1])
                        .append("</msgid></mensagem>");
            }
        }
        return mensagens.length() == 0 ? "<rsp>N</rsp>" : "<rsp>S</rsp>" + mensagens;
    }

    /** Cada computador aponta para o caminho dele neste mesmo servidor. */
    private static String orgaos(String host, boolean teste) throws IOException {
        StringBuilder orgaos = new StringBuilder("<computadores>");
        for (String linha : Files.readAllLines(DADOS.resolve("orgaos.txt"))) {
            String[] campos = linha.split("\t");
            if (linha.startsWith("#") || campos.length != TAGS.length + 1 || !campos[0].equals(teste ? "S" : "N")) {
                continue;
            }
            orgaos.append("<computador>");
            for (int i = 0; i < TAGS.length; i++) {
                orgaos.append('<').append(TAGS[i]).append('>').append(campos[i + 1]).append("</").append(TAGS[i]).append('>');
            }
            orgaos.append("<url>https://").append(host).append("/computador/").append(campos[1]).append("</url>");
            orgaos.append("</computador>");
        }
        return orgaos.append("</computadores>").toString();
    }

    /**
     * GET envia um arquivo da pasta do computador; POST recebe um formulário multipart, guarda os
     * arquivos numa pasta temporária e responde o que recebeu.
     */
    private static void computador(HttpExchange troca, String resto) throws IOException {
        String codigo = resto.contains("/") ? resto.substring(0, resto.indexOf('/')) : resto;
        if (!codigo.matches("\\d+")) {
            enviar(troca, 404, new byte[0]);
            return;
        }
        if ("POST".equals(troca.getRequestMethod())) {
            texto(troca, receber(troca, recebidos.resolve(codigo)));
            return;
        }
        Path pasta = DADOS.resolve("computadores").resolve(codigo);
        Path arquivo = pasta.resolve(resto.substring(codigo.length()).replaceFirst("^/", "")).normalize();
        if (!arquivo.startsWith(pasta) || !Files.isRegularFile(arquivo)) {
            enviar(troca, 404, new byte[0]);
            return;
        }
        troca.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + arquivo.getFileName());
        enviar(troca, 200, Files.readAllBytes(arquivo));
    }

    private static String receber(HttpExchange troca, Path destino) throws IOException {
        String tipo = troca.getRequestHeaders().getFirst("Content-Type");
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 guarda cada byte num caractere, então os arquivos voltam a bytes sem perda
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        StringBuilder resposta = new StringBuilder();
        for (String parte : corpo.split(Pattern.quote(limite))) {
            int fimCabecalho = parte.indexOf("\r\n\r\n");
            if (fimCabecalho < 0) {
                continue;
            }
            String cabecalho = parte.substring(0, fimCabecalho);
            String conteudo = parte.substring(fimCabecalho + 4, parte.length() - 2);
            String arquivo = valor(cabecalho, "filename");
            if (arquivo == null) {
                resposta.append("campo ").append(valor(cabecalho, "name")).append('=').append(conteudo).append("; ");
            } else {
                Path salvo = destino.resolve(Paths.get(arquivo).getFileName().toString());
                Files.createDirectories(destino);
                Files.write(salvo, conteudo.getBytes(StandardCharsets.ISO_8859_1));
                resposta.append("arquivo ").append(salvo.getFileName()).append('=').append(Files.size(salvo)).append(" bytes; ");
            }
        }
        return resposta.toString();
    }

    private static String valor(String cabecalho, String chave) {
        Matcher matcher = Pattern.compile("\\b" + chave + "=\"([^\"]*)\"").matcher(cabecalho);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void texto(HttpExchange troca, String texto) throws IOException {
        enviar(troca, 200, texto.getBytes(StandardCharsets.UTF_8));
    }

    private static void enviar(HttpExchange troca, int codigo, byte[] corpo) throws IOException {
        troca.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
        if (corpo.length > 0) {
            troca.getResponseBody().write(corpo);
        }
    }
}
